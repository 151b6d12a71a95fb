/*
 * Screen for auth.mapping.facebook. It follows the Facebook login screen's flow, but every launch
 * goes to the auth.mapping view instead of auth.login. It uses the Facebook app when installed and
 * falls back to the Toast web page for Facebook otherwise. With the app, the access token is saved
 * to preferences and turned into a Toast token URL for the mapping view. The lock and
 * activity-result handling match the login screen: the lock is held only while the view is
 * resumed.
 */
package com.cynebex.hsp.auth.login.view;

import android.content.Intent;
import android.view.WindowManager;

import com.facebook.Session;
import com.facebook.SessionState;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.auth.AuthPageUrlUtil;
import com.hangame.hsp.auth.lnc.LncIdpInfo;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.core.HSPInternalState;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.AppUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.PreferenceUtil;
import com.hangame.hsp.util.StringUtil;

import java.util.Map;

public class FacebookMappingView extends ContentViewContainer {
    private static final String TAG = "FacebookMappingView";

    /**
     * Construction starts the flow at once, after welcome login is turned off and the window is
     * made full screen.
     */
    public FacebookMappingView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "FacebookMappingView");
        HSPLoginService.setWelcomeLogin(false);

        HSPCore.getInstance().getGameActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setView(ResourceUtil.getLayout("hsp_auth_toast_facebook_mapping_translucent"));

        // When the Facebook app is missing, the Toast web page for Facebook opens in the mapping
        // view.
        if (AppUtil.isPackageInstalled("com.facebook.katana")) {
            mappingFacebook();
        } else {
            HSPUiUri fbUri = HSPUiFactory.getUiUri("auth.mapping");
            fbUri.setParameter("weburl", AuthPageUrlUtil.getToastLoginPageUrl("facebook"));
            fbUri.setParameter("oAuthProviderName", "facebook");
            fbUri.setParameter("_closecurrentview", "true");
            HSPUiLauncher.getInstance().launch(fbUri);
        }
    }

    /**
     * Unlike the login screen, this does not log key hashes; it opens the session directly with
     * the Facebook app id.
     */
    private void mappingFacebook() {

        LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("facebook");
        String fbConsumerKey = lncIdpInfo.getId(); // app_id
        final String fbClientId = lncIdpInfo.getClientId(); // channel id

        Session.openActiveSession(ResourceUtil.getActivity(), true, fbConsumerKey, new Session.StatusCallback() {
            @Override
            public void call(final Session session, final SessionState state, final Exception exception) {
                Log.d(TAG, "SessionState::" + state.toString());
                // Callbacks for states that are neither opened nor closed, such as while the
                // session is opening, do nothing. So the error branch below runs only once the
                // session has closed.
                if (session.isOpened() || session.isClosed()) {
                    if (session.isOpened()) {
                        Log.d(TAG, "@@@@ facebook consumerkey:" + fbConsumerKey + " channelId:" + fbClientId);

                        // save the facebook accesstoken
                        PreferenceUtil.savePreference("silos.login.facebook.accesstoken", session.getAccessToken());

                        // build the token login url
                        Map<String, Object> loginUrl = LncInfoManager.getLoginUrlMap();
                        String facebookTokenUrl;
                        // The base URL is picked by brand, the same way as on the login screen.
                        if (LncInfoManager.isToastUsBrand()) {
                            facebookTokenUrl = (String) loginUrl.get("toastLoginUrl_US");
                        } else {
                            facebookTokenUrl = (String) loginUrl.get("toastLoginUrl");
                        }

                        // Only the token is URL-encoded. Example: clientId C, app id A and token T
                        // give base +
                        // "tokenLogin.nhn?snsCd=facebook&clientId=C&snsClientId=A&snsToken=T".
                        facebookTokenUrl += "tokenLogin.nhn?snsCd=facebook&clientId=" + fbClientId + "&snsClientId=" + fbConsumerKey + "&snsToken=" + StringUtil.getUrlEncodedString(session.getAccessToken());

                        HSPUiUri uri = HSPUiFactory.getUiUri("auth.mapping");
                        uri.setParameter("weburl", facebookTokenUrl);
                        uri.setParameter("oAuthProviderName", "facebook");
                        // Unlike the login path, this launch does not set _topbarShow, so the
                        // mapping view keeps its registered top-bar setting.
                        uri.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(uri);
                    } else if (exception != null) {
                        Log.e(TAG, exception.toString());
                        // Errors whose message starts with "Log in attempt" get no alert; other
                        // errors show the same failure alert used for login.
                        if(!exception.getMessage().startsWith("Log in attempt")) {
                            DialogManager.showAlertDialogWithOkButton(
                                    ResourceUtil.getString("hsp.auth.facebook.login.fail.alert.title"),
                                    ResourceUtil.getString("hsp.auth.facebook.login.fail.alert"),
                                    null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Facebook app's result to the active session, which then fires the status
        // callback above.
        Session.getActiveSession().onActivityResult(ResourceUtil.getActivity(), requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode => " + requestCode + " resultCode => " + resultCode + " data : " + data);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate => " + HSPInternalState.isLock());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause => " + HSPInternalState.isLock());
        // Releases the lock while the view is paused; the check makes unlock run only when the
        // lock is held.
        if (HSPInternalState.isLock()) {
            HSPInternalState.unlock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume => " + HSPInternalState.isLock());
        // Shows the progress dialog again if a login is still running when the view returns to the
        // foreground.
        if (LoginService.getLoginService().isLoginProcessing()) {
            DialogManager.showProgressDialog(false);
        }
        if (!HSPInternalState.isLock()) {
            // Takes the lock again on resume, only if it is not already held.
            HSPInternalState.lock();
        }
    }

    @Override
    protected void onClose() {
        super.onClose();
        Log.d(TAG, "onClose => " + HSPInternalState.isLock());
        // Closing releases the lock too, so it is not left held after this screen is gone.
        if (HSPInternalState.isLock()) {
            HSPInternalState.unlock();
        }
    }
}
