// Stand-in for the host SDK's login entry: opens the login screens and answers the last result.
package com.hangame.hsp.auth.login;

import android.app.Activity;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.AuthPageUrlUtil;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;

public final class HSPSilosService {
    private static volatile HSPResult sLoginResult;

    private HSPSilosService() {
    }

    public static void setLoginResult(HSPResult result) {
        sLoginResult = result;
    }

    public static HSPResult getLoginResult() {
        return sLoginResult;
    }

    public static HSPResult silosLogin(Activity activity, boolean manualLogin) {
        if (manualLogin || HSPCore.getInstance().getMemberID() == null) {
            open(HSPUiFactory.getUiUri("auth.welcome"));
        }
        return sLoginResult;
    }

    public static HSPResult silosToastLoginAPI(Activity activity, String provider) {
        HSPUiUri uri;
        if (HSPUiFactory.isRegistered("auth.login." + provider)) {
            uri = HSPUiFactory.getUiUri("auth.login." + provider);
        } else {
            uri = HSPUiFactory.getUiUri("auth.login");
            uri.setParameter("weburl", AuthPageUrlUtil.getToastLoginPageUrl(provider));
            uri.setParameter("oAuthProviderName", provider);
        }
        open(uri);
        return sLoginResult;
    }

    private static void open(HSPUiUri uri) {
        LoginService.getLoginService().setIsLoginProcessing(true);
        HSPUiLauncher.getInstance().launch(uri);
    }
}
