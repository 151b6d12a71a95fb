// Stand-in for the host SDK's login service: the abstract service that a plug-in installs, the
// installed instance and the login-processing flag.
package com.hangame.hsp.auth.login;

import android.app.Activity;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.core.HSPResHandler;

public abstract class LoginService {
    public enum HSPAuthType {
        GUEST, OAUTH
    }

    private static LoginService sLoginService;
    private volatile boolean mLoginProcessing;

    public static LoginService getLoginService() {
        return sLoginService;
    }

    protected static void setLoginService(LoginService loginService) {
        sLoginService = loginService;
    }

    public boolean isLoginProcessing() {
        return mLoginProcessing;
    }

    public void setIsLoginProcessing(boolean processing) {
        mLoginProcessing = processing;
    }

    public abstract void appLogin(Activity activity, HSPAuthType authType, HSPResHandler handler);

    public abstract HSPResult login(Activity activity, boolean manualLogin);

    public abstract HSPResult login(Activity activity, String oAuthProviderName);

    public abstract HSPResult logout();

    public abstract String getUserId();
}
