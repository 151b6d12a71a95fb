/*
 * Screen for auth.login.facebook. It signs the user in with Facebook, then hands off to the
 * auth.login web view. If the Facebook app is installed, it opens a native session, saves the
 * access token in preferences and launches a Toast token-login URL built from it. Otherwise it
 * opens the Facebook web login page. Both launches set _closecurrentview, so this translucent
 * screen is replaced. The lifecycle hooks hold HSPInternalState locked only while the view is
 * resumed, and onActivityResult feeds the Facebook app's result back to the session.
 */
package com.cynebex.hsp.auth.login.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class FacebookLoginView extends ContentViewContainer {
    private static final String TAG = "FacebookLoginView";

    /**
     * All work starts here, so constructing the view starts the login at once. Welcome login is
     * turned off and the game window is made full screen before either path runs.
     */
    public FacebookLoginView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "FacebookLoginView");
        HSPLoginService.setWelcomeLogin(false);

        HSPCore.getInstance().getGameActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setView(ResourceUtil.getLayout("hsp_auth_toast_facebook_mapping_translucent"));

        // com.facebook.katana is the Facebook app's package. Without it no native session can be
        // opened, so the Toast web login page for Facebook is shown instead.
        if (AppUtil.isPackageInstalled("com.facebook.katana")) {
            loginFacebook();
        } else {
            HSPUiUri fbUri = HSPUiFactory.getUiUri("auth.login");
            fbUri.setParameter("weburl", AuthPageUrlUtil.getToastLoginPageUrl("facebook"));
            fbUri.setParameter("oAuthProviderName", "facebook");
            fbUri.setParameter("_closecurrentview", "true");
            HSPUiLauncher.getInstance().launch(fbUri);
        }
    }

    /**
     * The app id keys the Facebook session, and the channel id goes into the Toast token URL. The
     * status callback can fire for several states; only an opened session or an error leads to any
     * action.
     */
    private void loginFacebook() {

        LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("facebook");
        String fbConsumerKey = lncIdpInfo.getId(); // app_id
        final String fbClientId = lncIdpInfo.getClientId(); // channel id

        // log key hash
        try {
            // Logs a Base64 SHA digest of each app signing certificate, the key-hash form Facebook
            // uses for apps. Either exception is only logged, and the login continues.
            PackageInfo info = ResourceUtil.getContext().getPackageManager().getPackageInfo(ResourceUtil.getActivity().getPackageName(),PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG,"KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
        }

        // true lets the SDK show its login UI, whose result comes back through onActivityResult.
        Session.openActiveSession(ResourceUtil.getActivity(), true, fbConsumerKey, new Session.StatusCallback() {
            @Override
            public void call(final Session session, final SessionState state, final Exception exception) {
                Log.d(TAG, "SessionState::" + state.toString());
                if (session.isOpened()) {
                    Log.d(TAG, "@@@@ facebook consumerkey:" + fbConsumerKey + " channelId:" + fbClientId);

                    // save the facebook accesstoken
                    PreferenceUtil.savePreference("silos.login.facebook.accesstoken", session.getAccessToken());

                    // build the token login url
                    Map<String, Object> loginUrl = LncInfoManager.getLoginUrlMap();
                    // tokenLogin.nhn is appended directly to this base, so the base URL must
                    // already end where the path continues.
                    String facebookTokenUrl = (String) loginUrl.get(LncInfoManager.isToastUsBrand() ? "toastLoginUrl_US" : "toastLoginUrl");

                    // Only the access token is URL-encoded; the two ids are inserted as they are.
                    // Example: clientId C, app id A and token T give base +
                    // "tokenLogin.nhn?snsCd=facebook&clientId=C&snsClientId=A&snsToken=T".
                    facebookTokenUrl += "tokenLogin.nhn?snsCd=facebook&clientId=" + fbClientId + "&snsClientId=" + fbConsumerKey + "&snsToken=" + StringUtil.getUrlEncodedString(session.getAccessToken());

                    HSPUiUri uri = HSPUiFactory.getUiUri("auth.login");
                    uri.setParameter("weburl", facebookTokenUrl);
                    uri.setParameter("oAuthProviderName", "facebook");
                    uri.setParameter("_topbarShow", "false");
                    uri.setParameter("_closecurrentview", "true");
                    HSPUiLauncher.getInstance().launch(uri);
                } else if (exception != null) {
                    Log.e(TAG, exception.toString());
                    // Errors whose message starts with "Log in attempt" are only logged; every
                    // other error also shows the failure alert.
                    if(!exception.getMessage().startsWith("Log in attempt")) {
                        DialogManager.showAlertDialogWithOkButton(
                                ResourceUtil.getString("hsp.auth.facebook.login.fail.alert.title"),
                                ResourceUtil.getString("hsp.auth.facebook.login.fail.alert"),
                                null);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this, the session opened in loginFacebook never receives the outcome of the
        // Facebook login activity.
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
        // Releases the lock whenever the view leaves the foreground; the check makes unlock run
        // only when the lock is held.
        if (HSPInternalState.isLock()) {
            HSPInternalState.unlock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume => " + HSPInternalState.isLock());
        // If a login is still running when the view returns, for example from the Facebook app,
        // the progress dialog is shown again.
        if (LoginService.getLoginService().isLoginProcessing()) {
            DialogManager.showProgressDialog(false);
        }
        // Takes the lock again on resume, only if it is not already held.
        if (!HSPInternalState.isLock()) {
            HSPInternalState.lock();
        }
    }

    @Override
    protected void onClose() {
        super.onClose();
        Log.d(TAG, "onClose => " + HSPInternalState.isLock());
        // Closing also releases the lock, covering a close that arrives without a pause.
        if (HSPInternalState.isLock()) {
            HSPInternalState.unlock();
        }
    }
}
