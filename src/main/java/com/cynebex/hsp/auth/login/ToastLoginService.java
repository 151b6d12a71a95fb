/*
 * Login service that hands login to HSPSilosService and reads the user id from HSPCore.
 * initialize_core resets the welcome-login flag and registers the Facebook and web view login
 * screens under their URI names, with navigation bars and history turned off. Logout closes a
 * Facebook session only when the SDK class can be loaded, and it always returns success.
 */
package com.cynebex.hsp.auth.login;

import android.app.Activity;
import android.content.Context;

import com.facebook.Session;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.util.Log;
import com.cynebex.hsp.auth.login.view.FacebookLoginView;
import com.cynebex.hsp.auth.login.view.ToastLoginWebView;

/**
 * The CyneBex login service implementation Class
 */
public abstract class ToastLoginService extends LoginService {

	private static final String TAG = "CyneBexLoginService";

	public static void initialize_core(Context context) {
		Log.d(TAG, "initialize");
		HSPLoginService.setWelcomeLogin(false);
		
		HSPUiFactory.registerUiUri("auth.login.facebook", FacebookLoginView.class.getName(),
				"_gnbShow=false&_history=false&_topbarShow=false"
				);
		
		HSPUiFactory.registerUiUri("auth.login.webview", ToastLoginWebView.class.getName(),
				"_gnbShow=false&_history=false&_topbarShow=false"
				);
	}
	
    public HSPResult login(Activity activity, boolean automatically) {
    	return HSPSilosService.silosLogin(activity, automatically);
    }

    /**
     * Not supported.
     */
    @Override
    public void appLogin(Activity activity, HSPAuthType authType, HSPResHandler resHandler) {
    	// Always throws, so callers must use one of the login methods instead.
    	throw new RuntimeException("Not Supported Method: appLogin");
    }

    /**
     * Login Using OAuth
     */
    @Override
    public HSPResult login(Activity activity, String authProvider) {
    	return HSPSilosService.silosToastLoginAPI(activity, authProvider);
    }
    
	/**
	 * Logout
	 */
	public HSPResult logout() {
		Log.d(TAG, "logout");

		boolean isUsefacebookSDK = true;
		
        try
        {
            // Probes for the Facebook SDK by class name; any failure, including
            // ClassNotFoundException, marks the SDK as absent.
            Class.forName("com.facebook.Session");
        }
        catch(Exception ex)
        {
        	isUsefacebookSDK = false;
        }
        
		if(isUsefacebookSDK && Session.getActiveSession() != null) {
			Log.d(TAG, "Session.getActiveSession():" + Session.getActiveSession().toString());
			try {
				Session.getActiveSession().closeAndClearTokenInformation();
				Session.getActiveSession().close();
			}
			catch(Exception e) {
				// Errors while closing are only logged, so logout still returns success.
				Log.e(TAG, "logout error", e);
			}
		}
        
		return HSPResult.getSuccessResult("LOGINSERVICE");
	}

	/**
	 * get userId
	 */
	@Override
	public String getUserId() {
		return HSPCore.getInstance().getMemberID();
	}
}
