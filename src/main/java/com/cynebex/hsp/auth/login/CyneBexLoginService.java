/*
 * Installs the Toast login service and routes login calls for it. initialize registers the view
 * classes the UI factory builds for the welcome, login and mapping URIs, sets the contacts
 * implementation, and makes a new instance the active login service. Once it is active, both login
 * overloads go straight to HSPSilosService. logout closes any active Facebook session, and
 * getUserId returns HSPCore's member id. appLogin is not supported and throws.
 */
package com.cynebex.hsp.auth.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.Session;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.util.contact.ContactsWrapper;
import com.cynebex.hsp.auth.login.view.FacebookLoginView;
import com.cynebex.hsp.auth.login.view.FacebookMappingView;
import com.cynebex.hsp.auth.login.view.ToastNewLoginWebView;
import com.cynebex.hsp.auth.login.view.ToastNewMappingWebView;
import com.cynebex.hsp.auth.login.view.ToastNewUsWelcomeView;
import com.cynebex.hsp.auth.login.view.ToastNewWelcomeView;
import com.cynebex.hsp.util.contact.impl.ContactsWrapperUpperEclair;

public final class CyneBexLoginService extends LoginService {
    private static final String TAG = "CyneBexLoginService";

    /**
     * Must run before any of these URIs is launched, because views are looked up by URI name. The
     * welcome view is picked by brand: the US view when LncInfoManager reports the US brand, the
     * KR view otherwise. The login and mapping views are the same for both brands. Welcome hides
     * both the top bar and the GNB; the other four hide only the GNB and set _history=false.
     */
    public static void initialize(Context context) {
        Log.d(TAG, "initialize");
        if (LncInfoManager.isToastUsBrand()) {
            Log.d(TAG, "toast us");
            HSPUiFactory.registerUiUri("auth.welcome", ToastNewUsWelcomeView.class.getName(), "_topbarShow=false&_gnbShow=false");
        } else {
            Log.d(TAG, "toast kr");
            HSPUiFactory.registerUiUri("auth.welcome", ToastNewWelcomeView.class.getName(), "_topbarShow=false&_gnbShow=false");
        }
        HSPUiFactory.registerUiUri("auth.login", ToastNewLoginWebView.class.getName(), "_gnbShow=false&_history=false");
        HSPUiFactory.registerUiUri("auth.login.facebook", FacebookLoginView.class.getName(), "_gnbShow=false&_history=false");
        HSPUiFactory.registerUiUri("auth.mapping", ToastNewMappingWebView.class.getName(), "_gnbShow=false&_history=false");
        HSPUiFactory.registerUiUri("auth.mapping.facebook", FacebookMappingView.class.getName(), "_gnbShow=false&_history=false");

        // ContactsWrapper 초기화
        ContactsWrapper.setImpl(new ContactsWrapperUpperEclair());
        // Makes this instance the one LoginService.getLoginService() returns, which the Facebook
        // views query in onResume.
        setLoginService(new CyneBexLoginService());
    }

        /* (non-Javadoc)
     * @see com.hangame.hsp.auth.login.LoginService#appLogin(android.app.Activity, com.hangame.hsp.auth.login.LoginService.HSPAuthType, com.hangame.hsp.core.HSPResHandler)
     */
    @Override
    public void appLogin(Activity activity, HSPAuthType loginType, HSPResHandler handler) {
        // Any caller reaching this fails with an unchecked exception, so callers must use one of
        // the login overloads instead.
        throw new RuntimeException("Not Supported Method: appLogin");
    }

    /* (non-Javadoc)
     * @see com.hangame.hsp.auth.login.LoginService#login(android.app.Activity, boolean)
     */
    @Override
    public HSPResult login(Activity activity, boolean manualLogin) {
        // The manual-login flag is passed through unchanged, and the silos result is returned as
        // is.
        return HSPSilosService.silosLogin(activity, manualLogin);
    }

    @Override
    public HSPResult login(Activity activity, String oAuthProviderName) {
        // Login with a named provider, such as "facebook", goes to the silos Toast login API.
        return HSPSilosService.silosToastLoginAPI(activity, oAuthProviderName);
    }

    /* (non-Javadoc)
     * @see com.hangame.hsp.auth.login.LoginService#logout()
     */
    @Override
    public HSPResult logout() {
        // Session logout
        if (Session.getActiveSession() != null) {
            Log.d(TAG, "Session.getActiveSession():" + Session.getActiveSession().toString());
            // Clears the stored token before closing, so a later openActiveSession has to sign in
            // again instead of reusing it.
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.getActiveSession().close();
        }

        // Success is reported whether or not a Facebook session existed.
        return HSPResult.getSuccessResult("LOGINSERVICE");
    }

    @Override
    public String getUserId() {
        return HSPCore.getInstance().getMemberID();
    }
}
