/*
 * Web view for auth.login. On creation it sets the Toast channel id, clears cookies and closes any
 * Facebook session, so the page starts with no leftover sign-in state. OAuth data from the page
 * goes to HSPLoginService.loginByOAuth, and the result is passed to the base view's handleResult.
 */
package com.cynebex.hsp.auth.login.view;

import com.facebook.Session;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.auth.lnc.LncIdpInfo;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.view.ToastWebView;
import com.hangame.hsp.util.Log;

public final class ToastNewLoginWebView extends ToastWebView {
    private static final String TAG = "ToastNewLoginWebView";

    public ToastNewLoginWebView(HSPUiUri uri) {
        super(uri);

        // Channel id setting for toast
        LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("toast");
        // The toast IdP's id becomes the channel id the base web view uses, not the Facebook one.
        mChannelId = lncIdpInfo.getId();

        removeAllCookies();
        if(Session.getActiveSession() != null){
            Log.d(TAG , "Session.getActiveSession():" + Session.getActiveSession().toString());
            // Clears the token before closing, so a Facebook session from an earlier attempt is
            // not reused on this page.
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.getActiveSession().close();
        }
    }

    @Override
    protected void loginByOAuth(OAuthData auth) {

        // The result arrives asynchronously, and handleResult runs from this callback.
        HSPLoginService.loginByOAuth("toast", auth, new HSPResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] recData) {
                Log.d(TAG, "loginByOAuth result : " + result);
                handleResult(result);
            }
        });
    }
}
