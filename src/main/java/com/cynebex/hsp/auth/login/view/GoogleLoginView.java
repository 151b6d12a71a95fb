/*
 * Runs Google sign-in as a login or account-mapping view and turns its outcome into a login
 * result. The constructor resets shared state: the Google login result type goes back to INIT, the
 * static type becomes "mapping" when a mappingOverwriteYN parameter is present and "login"
 * otherwise, and the game helper's stored connection result is cleared. Each onResume first checks
 * Play Services, then the helper's cancel and connection-error flags, reporting an error for any
 * of these and closing all views. Only when nothing failed and the result type is still INIT does
 * it launch GoogleLoginActivity. onActivityResult maps the codes that activity returns to error
 * results.
 */
package com.cynebex.hsp.auth.login.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.core.HSPInternalState;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.Log;
import com.cynebex.hsp.auth.login.GoogleLoginActivity;
import com.cynebex.hsp.auth.login.LoginUtil;
import com.cynebex.hsp.auth.login.OneBuildLoginService;

public class GoogleLoginView extends ToastLoginView {

    private static final String TAG = "GoogleLoginView";
    /**
     * Request code given to startActivityForResult in googleLogin; onActivityResult below branches
     * on resultCode, not on this value.
     */
    private static int REQUEST_CODE = 1001;
    /**
     * Static and overwritten by every new view, so it reflects only the most recent constructor
     * call; null means the parameter was absent.
     */
    public static String overwriteYN = null;
    public static String type = null;

    public GoogleLoginView(HSPUiUri uri) {
        super(uri);

        Log.d(TAG, "GoogleLoginView");

        // Resetting to INIT lets the guard in onResume launch sign-in once for this view.
        LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);

        overwriteYN = uri.getParameter("mappingOverwriteYN");
        if (overwriteYN == null) {
            type = "login";
        } else {
            type = "mapping";
        }

        // Clears any error left by an earlier attempt, which would otherwise send onResume
        // straight into the ERROR_GOOGLE_CONNECTION branch.
        OneBuildLoginService.getGameHelper().setConnectionResult(null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume => " + HSPInternalState.isLock());

        int resultCode = GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(ResourceUtil.getActivity());

        if(resultCode != ConnectionResult.SUCCESS){
            Log.d(TAG, "Google Play Service is unstable or not install");

            // Any non-SUCCESS code, such as a missing or outdated Play Services install, shows the
            // library's error dialog with request code 100; cancelling it reports
            // ERROR_GOOGLE_PLAY_SERVICE and closes all views.
            Dialog googlePlayDialog = GooglePlayServicesUtil.
                    getErrorDialog(resultCode, ResourceUtil.getActivity(), 100,
                            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    HSPResult result = HSPResult.getResult("LOGINSERVICE", 16385,
                            "ERROR_GOOGLE_PLAY_SERVICE");
                    HSPSilosService.setLoginResult(result);
                    closeAllView();
                }
            });
            googlePlayDialog.show();

        } else {
            if (OneBuildLoginService.getGameHelper().isSignInCancelled()) {

                /*
                 * 사용자 인증이 취소/거절 된 경우
                 */

                OneBuildLoginService.getGameHelper().setConnectOnStart(true);
                // Clearing the cancel flag and the stored connection result means the next attempt
                // starts without this failure being reported again.
                OneBuildLoginService.getGameHelper().setSignInCancelled(false);
                OneBuildLoginService.getGameHelper().setConnectionResult(null);

                HSPResult result = HSPResult.getResult("LOGINSERVICE", 16385,
                        "ERROR_GOOGLE_PERMISSION");
                HSPSilosService.setLoginResult(result);
                closeAllView();

            } else if (OneBuildLoginService.getGameHelper().getConnectionResult() != null
                        && OneBuildLoginService.getGameHelper().getConnectionResult()
                        .getErrorCode() != ConnectionResult.SUCCESS) {

                /*
                 * 구글 연동 오류의 경우
                 */
                OneBuildLoginService.getGameHelper().setConnectionResult(null);
                // All error results here use the LOGINSERVICE domain with code 16385 and differ
                // only in their message string.
                HSPResult result = HSPResult.getResult("LOGINSERVICE", 16385,
                        "ERROR_GOOGLE_CONNECTION");

                HSPSilosService.setLoginResult(result);
                closeAllView();

            } else {
                // The result type is switched to NOT_GOOGLE_SIGN before launching, so later
                // onResume calls, for example on returning from GoogleLoginActivity, do not start
                // it a second time.
                if (LoginUtil.getLoginResultType().getValue()
                        == LoginUtil.GGLoginResultType.INIT.getValue()) {
                    DialogManager.showProgressDialog(false);
                    LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.NOT_GOOGLE_SIGN);

                    googleLogin();
                }
            }
        }



    }

    /*
     * 구글로그인 후 결과값 처리
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult : " + requestCode + " : " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_TOKEN_AUTH is only logged, and the view stays open.
        if (resultCode == GoogleLoginActivity.REQUEST_CODE_TOKEN_AUTH) {

            Log.d(TAG, "onActivityResult : REQUEST_CODE_TOKEN_AUTH " + requestCode + " : " + resultCode);

        } else if (resultCode == GoogleLoginActivity.ERROR_CODE_USER_RECOVERABLE_AUTH) {

            Log.d(TAG, "onActivityResult : ERROR_CODE_USER_RECOVERABLE_AUTH " + requestCode + " : " + resultCode);

            HSPResult result = HSPResult.getResult("LOGINSERVICE", 16385,
                    "ERROR_GOOGLE_PERMISSION");
            HSPSilosService.setLoginResult(result);
            closeAllView();

        } else if (resultCode == GoogleLoginActivity.ERROR_CODE_TOKEN_AUTH
                || resultCode == GoogleLoginActivity.ERROR_CODE_GOOGLE_LOGIN) {
            // Stays null only if neither inner branch matches, which the outer condition rules
            // out.
            String errStr = null;

            if (resultCode == GoogleLoginActivity.ERROR_CODE_TOKEN_AUTH) {

                // Both error cases sign out of Google before the failure is reported.
                OneBuildLoginService.googleLogout();
                errStr = "ERROR_TOKEN_AUTH";

            } else if (resultCode == GoogleLoginActivity.ERROR_CODE_GOOGLE_LOGIN) {

                OneBuildLoginService.googleLogout();
                errStr = "ERROR_GOOGLE_LOGIN";

            }

            HSPResult result = HSPResult.getResult("LOGINSERVICE", 16385, errStr);
            HSPSilosService.setLoginResult(result);

            // Back to INIT, so the onResume guard would launch sign-in again on a later attempt.
            LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);

            // Unlocks only when a lock is held.
            if (HSPInternalState.isLock()) {
                HSPInternalState.unlock();
            }

            HSPUiLauncher.getInstance().closeAllView();
        }
    }

    private void googleLogin() {
        // Starts GoogleLoginActivity from the activity that ResourceUtil returns, rather than from
        // this view.
        Log.d(TAG, "googleLogin");
        Intent intent = new Intent(ResourceUtil.getContext(), GoogleLoginActivity.class);
        ResourceUtil.getActivity().startActivityForResult(intent, REQUEST_CODE);
    }


}
