/*
 * Base callback for the token-URL login in LoginUtil, with two hooks that subclasses may override
 * and an error handler that either fails the login or sends the user to a redirect page. With a
 * null response, the handler runs the logout hook and reports the wrong-token result. With a
 * response, it opens the auth.login.webview screen at its redirectURL and reports a user cancel
 * once that screen closes.
 */
package com.cynebex.hsp.auth.login;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ViewEventManager;
import com.hangame.hsp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//LoginUtil에서 호출되는 Callback
public abstract class LoginUtilCB {

    //callback for facebook
    protected  void onIdpLogout() {

    }

    //callback for oauth login handler
    protected  void onOAuthLoginListener() {

    }

    private static final String TAG = "LoginUtilCB";

    protected void onProcessError(JSONObject response) {
        Log.d(TAG, "there is error in getOAuthToken");

        if(response == null) {
            onIdpLogout();
            HSPSilosService.setLoginResult(LoginUtil.WRONG_TOKEN_RESULT);
            LoginUtil.handleResult(LoginUtil.WRONG_TOKEN_RESULT);

        }
        else {
            try {
                HSPUiLauncher.getInstance().closeAllView();
                onOAuthLoginListener();
                final HSPUiUri uri = HSPUiFactory.getUiUri("auth.login.webview");
                uri.setParameter("weburl",response.getString("redirectURL"));
                // Reads LoginUtil.mLoginTp, which only facebookSdkLogin sets.
                uri.setParameter("LoginType", String.valueOf(LoginUtil.mLoginTp.getValue()));
                uri.setParameter("oAuthProviderName","naver");
                uri.setParameter("_closecurrentview", "true");
                uri.setParameter("_topbarShow", "true");
                DialogManager.closeAllProgressDialog();
                HSPUiLauncher.getInstance().launch(uri);

                // Close events for other screens are ignored by reference comparison, but a null
                // URI is acted on. The listener removes itself on the first match, so the cancel
                // is reported once.
                ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener() {
                    @Override
                    public void onCloseView(HSPUiUri eventUri) {
                        if(eventUri != null && eventUri != uri) {
                            return;
                        }
                        Log.d(TAG, "CloseViewEvent.onCloseView: " + eventUri);
                        ViewEventManager.removeCloseViewEventListener(this);
                        HSPResult result = HSPResult.getResult("LOGINSERVICE", 16389, "cancel by User");
                        HSPSilosService.setLoginResult(result);
                        onIdpLogout();
                        LoginUtil.handleResult(result);
                    }
                });
            } catch (JSONException e) {
                // A response without redirectURL counts as a wrong token; here the logout hook
                // runs after handleResult, the reverse of the null case.
                HSPSilosService.setLoginResult(LoginUtil.WRONG_TOKEN_RESULT);
                LoginUtil.handleResult(LoginUtil.WRONG_TOKEN_RESULT);
                onIdpLogout();
            }
        }
    }

}
