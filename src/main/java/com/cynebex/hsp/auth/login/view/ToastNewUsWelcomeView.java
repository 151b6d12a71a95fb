/*
 * Shows a welcome screen that offers guest login and Facebook login, keeping a portrait and a
 * landscape layout and showing whichever matches the current orientation. The guest button opens a
 * terms popup, and confirming it runs a guest login through HSPLoginService that closes all views
 * on success. The Facebook button either opens a Facebook SDK session, when the Facebook app is
 * installed, or launches the auth.login web page. When a session opens, its access token is turned
 * into a token-login URL for that same web view. onActivityResult forwards results to the active
 * Session so the SDK can finish a login that loginFacebook started.
 */
package com.cynebex.hsp.auth.login.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.AuthPageUrlUtil;
import com.hangame.hsp.auth.lnc.LncIdpInfo;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.core.HSPInternalState;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DeviceController;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.ui.view.HSPUiTheme;
import com.hangame.hsp.util.AppUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.PopupUtil;
import com.hangame.hsp.util.PreferenceUtil;
import com.hangame.hsp.util.StringUtil;

import java.util.Map;

public class ToastNewUsWelcomeView extends ContentViewContainer {
    private static final String TAG        = "ToastNewUsWelcomeView";

    /**
     * Monitor for the Facebook button handler; its synchronized block keeps one click's branch
     * from running alongside another's.
     */
    private final Object[]      lock       = new Object[0];

    /**
     * Both layouts are built once and kept, and onRotate only swaps which one is shown, so
     * listeners and theme are applied to each of them up front.
     */
    private final View mPortView;
    private final View mLandView;

    public ToastNewUsWelcomeView(HSPUiUri uri) {
        super(uri);

        Log.d(TAG, "ToastNewUsWelcomeView");

        // Clears the welcome-login flag; only a successful guest login below sets it back to true.
        HSPLoginService.setWelcomeLogin(false);

        mPortView = ResourceUtil.getLayout("hsp_auth_toast_new_us_welcome_port");
        mLandView = ResourceUtil.getLayout("hsp_auth_toast_new_us_welcome_land");

        // Listeners and theme are applied before onRotate, so whichever layout it shows is already
        // wired and themed.
        setViewListener(mPortView);
        setViewListener(mLandView);
        applyUiTheme();
        onRotate(DeviceController.getOrientation());
    }

    /**
     * Wires the buttons of one layout; because it runs once per orientation, each layout gets its
     * own inflated terms popup.
     */
    private void setViewListener(View view) {
        //Device Login
        RelativeLayout mainLayout = (RelativeLayout)view.findViewWithTag("hsp.welcome.main");
        View popupView = ResourceUtil.getLayout("hsp_auth_toast_new_terms_alert");
        View guestLogin = view.findViewWithTag("hsp.auth.welcome.toast.guest.login.btn");
        // Binds the terms popup to the guest button inside the main layout, so the guest button
        // shows terms instead of logging in directly.
        PopupUtil.registerPopupWithBtn(mainLayout, popupView, guestLogin);

        // Choosing ID login only closes the popup and leaves the user on the welcome screen.
        View idLogin = popupView.findViewWithTag("terms.idlogin");
        idLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closeCurrentView();
            }
        });

        View termsGuestLogin = popupView.findViewWithTag("terms.guestlogin");
        termsGuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Device Login: ");
                PopupUtil.closeCurrentView();
                // The popup is closed before the login starts, so the progress dialog opened by
                // guestLogin is not shown behind it.
                guestLogin();
            }
        });


        //Facebook Login
        LinearLayout fbLoginButton = (LinearLayout)view.findViewWithTag("hsp.auth.welcome.facebook.login.btn");
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (lock) {
                    Log.d(TAG, "Facebook Login: ");
                    // With the Facebook app installed the SDK session flow is used; otherwise the
                    // web login page for the facebook provider is opened in auth.login.
                    boolean isfacebookInstall = AppUtil.isPackageInstalled("com.facebook.katana");
                    if(isfacebookInstall){
                        loginFacebook();
                    }else{
                        HSPUiUri uri = HSPUiFactory.getUiUri("auth.login");
                        uri.setParameter("weburl", AuthPageUrlUtil.getToastLoginPageUrl("facebook"));
                        uri.setParameter("oAuthProviderName", "facebook");
                        uri.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(uri);
                    }
                }
            }
        });
    }

    /**
     * Reads the facebook IdP entry from LncInfoManager, whose id is used as the SDK app id and
     * whose client id is passed to the token-login URL.
     */
    private void loginFacebook(){
        LncIdpInfo idpInfo = LncInfoManager.getIdpInfo("facebook");
        final String fbConsumerKey = idpInfo.getId();
        final String fbClientId = idpInfo.getClientId();


        // Passing true allows the SDK to show its login UI; the callback can fire for several
        // states, and only opened or closed sessions are acted on.
        Session.openActiveSession(ResourceUtil.getActivity(), true, fbConsumerKey,  new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                Log.d(TAG, "SessionState::" + state.toString());
                if (session.isOpened() || session.isClosed()) {
                    if (session.isOpened()) {
                        Log.d(TAG, "@@@@ facebook consumerkey:"+fbConsumerKey+" channelId:"+fbClientId);

                        // The raw token is saved to preferences before the web login is launched.
                        PreferenceUtil.savePreference("silos.login.facebook.accesstoken", session.getAccessToken());

                        Map<String, Object> loginUrlMap = LncInfoManager.getLoginUrlMap();
                        String tokenLoginUrl = (String)loginUrlMap.get("toastLoginUrl_US");
                        // The path and query are appended directly to the toastLoginUrl_US base,
                        // so that base must already end where the path belongs; only the access
                        // token is URL-encoded, and both client ids are inserted as they are.
                        tokenLoginUrl += "tokenLogin.nhn?snsCd=facebook" +
                                "&clientId=" + fbClientId +
                                "&snsClientId=" + fbConsumerKey +
                                "&snsToken=" + StringUtil.getUrlEncodedString(session.getAccessToken());

                        HSPUiUri uri = HSPUiFactory.getUiUri("auth.login");
                        uri.setParameter("weburl", tokenLoginUrl);
                        uri.setParameter("oAuthProviderName", "facebook");
                        // Unlike the web-page path, the token login hides the top bar.
                        uri.setParameter("_topbarShow", "false");

                        uri.setParameter("_closecurrentview", "true");

                        HSPUiLauncher.getInstance().launch(uri);
                    }else {
                        // A closed session with no exception ends without any message.
                        if (exception != null) {
                            Log.e(TAG, exception.toString());
                            String strError = exception.getMessage();
                            // Messages beginning with "Log in attempt" skip the alert; any other
                            // failure shows a localized alert with only an OK button.
                            if (!strError.startsWith("Log in attempt")) {
                                String title = ResourceUtil.getString("hsp.auth.facebook.login.fail.alert.title");
                                String msg = ResourceUtil.getString("hsp.auth.facebook.login.fail.alert");
                                DialogManager.showAlertDialogWithOkButton(title, msg, null);
                            }
                        }
                    }
                }
            }
        });


    }

    /**
     * Any value other than portrait, including undefined or square, selects the landscape layout.
     */
    public void onRotate(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setView(mPortView);
            PopupUtil.rotateEvnt(mPortView);
        } else {
            setView(mLandView);
            PopupUtil.rotateEvnt(mLandView);
        }
    }

    private void guestLogin() {
        // Passing false is handed to the progress dialog call as it stands; the handler closes the
        // dialog first on every result.
        DialogManager.showProgressDialog(false);

        HSPLoginService.guestLogin(new HSPResHandler() {
            @Override
            public void onReceive(Object ctx, HSPResult result, byte[] recData) {

                DialogManager.closeProgressDialog();

                // A zero code is success; any other code is a failure, handled below by its value.
                if (result.getCode() != 0) {
                    Log.e(TAG, "directLogin failed: " + result.getCode());
                    // cancellation codes close the view without an error alert
                    if(result.getCode() == -2130706321 || result.getCode() == 1310831) {
                        closeAllView();
                    }
                    else {
                        HSPResultUtil.showErrorAlertDialog(result);
                    }
                } else {
                    // The flag is set before closing, so it is already true when the views are
                    // torn down.
                    HSPLoginService.setWelcomeLogin(true);
                    closeAllView();
                }
            }
        });
    }

    /**
     * When a theme item is null or names no drawable, the layout's default background stays in
     * place.
     */
    private void applyUiTheme() {
        ToastWelcomeViewTheme theme = new ToastWelcomeViewTheme();
        ImageView welcomeBgPort = (ImageView)mPortView.findViewWithTag("hsp.auth.welcome.bg");
        ImageView welcomeBgLand = (ImageView)mLandView.findViewWithTag("hsp.auth.welcome.bg");

        String resName = theme.getBackgroundImagePort();
        if (resName != null) {
            Drawable d = ResourceUtil.getDrawable(resName);
            if (d != null)
                welcomeBgPort.setImageDrawable(d);
        }

        resName = theme.getBackgroundImageLand();
        if (resName != null) {
            Drawable d = ResourceUtil.getDrawable(resName);
            if (d != null)
                welcomeBgLand.setImageDrawable(d);
        }
    }

    private class ToastWelcomeViewTheme{

        private final HSPUiTheme theme = new HSPUiTheme();

        ToastWelcomeViewTheme() {
        }

        String getBackgroundImagePort() {
            return theme.getUiThemeItem("TOAST_NEW_US_WELCOME_VIEW_BACKGROUND_IMAGE_PORT");
        }

        String getBackgroundImageLand() {
            return theme.getUiThemeItem("TOAST_NEW_US_WELCOME_VIEW_BACKGROUND_IMAGE_LAND");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases HSPInternalState whenever this view pauses.
        HSPInternalState.unlock();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook session handle the result of the login activity it started, which is
        // how the status callback in loginFacebook receives the opened or closed state.
        Session.getActiveSession().onActivityResult(ResourceUtil.getActivity(), requestCode, resultCode, data);
    }

}
