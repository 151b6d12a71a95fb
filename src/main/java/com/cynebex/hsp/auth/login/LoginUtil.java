/*
 * Drives a Facebook SDK login or account mapping and turns the Facebook access token into a login
 * on the game platform. facebookSdkLogin opens a fresh Facebook session, requests any pending
 * publish or read permissions, then builds a tokenLogin URL from the token. Depending on
 * configuration, it either hands that URL to a web view screen or calls loginByOAuthWithTokenUrl,
 * which fetches the URL on a worker thread and parses the JSON answer. A success answer becomes an
 * OAuthData passed to loginByOAuth, which logs in or maps according to LoginType, and its results
 * and failed fetches are reported through handleResult. The static fields mLoginTp, the two
 * permission lists and mOAuthLoginCB carry state between these calls and the callback classes.
 */
package com.cynebex.hsp.auth.login;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.hangame.hsp.HSPConfiguration;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.auth.lnc.LncIdpInfo;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.core.HSPThreadPoolManager;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.HttpUtil;
import com.hangame.hsp.util.LocaleUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.PreferenceUtil;
import com.hangame.hsp.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and nested types, so callers use it without creating an instance.
 */
public final class LoginUtil {

    private static final String TAG = "LoginUtil";

    public static final String LOGIN_TYPE_PARAM = "LoginType";

    /**
     * Pending Facebook permission lists. The add methods set them, and the session callback clears
     * each one to null once it has been requested, so a list is requested at most once.
     */
    private static List<String> mFBPublishPermissions = null;
    private static List<String> mFBReadPermissions = null;

    /**
     * Stores the list by reference and replaces any earlier pending list. The argument must be
     * non-null, because toString is called on it for the log.
     */
    public static void addFBPublishPermissions(List<String> permissions) {
        Log.d(TAG, "addFBPublishPermissions : " + permissions.toString());
        mFBPublishPermissions = permissions;
    }

    /**
     * Read permissions are requested only on a session callback where no publish permissions are
     * pending.
     */
    public static void addFBReadPermissions(List<String> permissions) {
        Log.d(TAG, "addFBReadPermissions : " + permissions.toString());
        mFBReadPermissions = permissions;
    }

    /**
     * Callback used on the direct token-URL path. Its logout hook is what onProcessError runs on
     * failure or cancel, so those paths also drop the Facebook session.
     */
    public static class FacebookCB extends LoginUtilCB {

        private static final String TAG = "FacebookCB";

        @Override
        protected  void onIdpLogout() {
            Log.d(TAG, "onIdpLogout");
            if(Session.getActiveSession() != null) {
                Log.d(TAG, "Session.getActiveSession():close" + Session.getActiveSession().toString());
                Session.getActiveSession().closeAndClearTokenInformation();
                Session.getActiveSession().close();
            }

            // Closing all platform views ends whichever login screen is showing.
            HSPUiLauncher.getInstance().closeAllView();
        }

        @Override
        protected void onOAuthLoginListener() {
            Log.d(TAG, "onOAuthLoginListener");
        }
    }


    /**
     * Set only while null, so the first facebookSdkLogin call fixes the type and later arguments
     * are ignored. LoginUtilCB also reads it when it builds the redirect web view URI.
     */
    public static LoginType mLoginTp = null;

    public static void facebookSdkLogin(final LoginType loginTp) {
        //한 번만 loginType 저장.
        if(mLoginTp == null) {
            mLoginTp = loginTp;
        }
        Log.d(TAG, "facebookSdkLogin : " + mLoginTp.toString());

        // The "facebook" IdP entry supplies the Facebook application id (getId) and the platform
        // client id (getClientId). Both end up in the token URL.
        LncIdpInfo fbIdpInfo = LncInfoManager.getIdpInfo("facebook");
        final String fbConsumerKey = fbIdpInfo.getId();
        final String fbClientId = fbIdpInfo.getClientId();

        try {
            PackageInfo info = ResourceUtil.getContext().getPackageManager().getPackageInfo(
                    ResourceUtil.getActivity().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Logs a Base64 SHA digest of every signing certificate of the package. Failures here
            // are only logged and do not stop the login.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
        }

        // Any existing session is closed and its token cleared first, so openActiveSession starts
        // a new session under the application id set just below.
        if(Session.getActiveSession() != null) {
            Log.d(TAG, "Session.getActiveSession():close" + Session.getActiveSession().toString());
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.getActiveSession().close();
        }

        Settings.setApplicationId(fbConsumerKey);
        // Basic permissions asked for when the session opens; extra ones come from the pending
        // lists once it is open.
        List<String> permission = Arrays.asList("email", "user_friends", "public_profile");
        Session.openActiveSession(ResourceUtil.getActivity(), true, permission, new Session.StatusCallback() {

            @Override
            public void call(Session session, SessionState state, Exception exception) {
                Log.d(TAG, "SessionState::" + session);
                // Each call with an open session handles at most one pending list and clears it.
                // The token login below therefore runs only on a call where both lists are already
                // null.
                if(session.isOpened()) {
                    if(mFBPublishPermissions != null) {
                        Session.NewPermissionsRequest npReq = new Session.NewPermissionsRequest(ResourceUtil.getActivity(),mFBPublishPermissions);
                        npReq.setDefaultAudience(SessionDefaultAudience.EVERYONE);
                        session.requestNewPublishPermissions(npReq);
                        mFBPublishPermissions = null;
                    }
                    else if(mFBReadPermissions != null) {
                        Session.NewPermissionsRequest npReq = new Session.NewPermissionsRequest(ResourceUtil.getActivity(),mFBReadPermissions);
                        npReq.setDefaultAudience(SessionDefaultAudience.EVERYONE);
                        session.requestNewReadPermissions(npReq);
                        mFBReadPermissions = null;
                    }
                    else {
                        DialogManager.showProgressDialog(false);
                        //facebook auto login
                        Log.d(TAG, "@@@@ facebook consumerkey:" + fbConsumerKey + " channelId:" + fbClientId);
                        // Keeps the raw Facebook token under this preference key before it is
                        // URL-encoded into the request.
                        PreferenceUtil.savePreference("silos.login.facebook.accesstoken", session.getAccessToken());

                        Map<String,Object> configurationMap = LncInfoManager.getLoginUrlMap();

                        // The base URL comes from the login URL map, using the _US key when
                        // isToastUsBrand is true. The path is appended directly, with no separator
                        // added.
                        String sUrl = (String) configurationMap.get(LncInfoManager.isToastUsBrand() ? "toastLoginUrl_US" : "toastLoginUrl");

                        // With base B this gives
                        // B/tokenLogin.nhn?snsCd=facebook&clientId=C&snsClientId=K&snsToken=T,
                        // before the agreeYn part.
                        sUrl += "tokenLogin.nhn?" + "snsCd=facebook&" //snsCd
                                + "clientId=" + fbClientId
                                + "&snsClientId=" + fbConsumerKey
                                + "&snsToken=" + StringUtil.getUrlEncodedString(session.getAccessToken());

                        // Example: device country "kr" with a toast-type configuration adds
                        // &agreeYn=Y. Country "US", or any country without toast type, adds
                        // &agreeYn=N&returnType=JSON instead.
                        if("KR".equalsIgnoreCase(LocaleUtil.getCountry().toUpperCase()) && HSPConfiguration.getInstance(ResourceUtil.getContext()).isToastType()) {
                            sUrl += "&agreeYn=Y";
                        }
                        else {
                            sUrl += "&agreeYn=N&returnType=JSON";
                        }

                        //popup flow
                        if(HSPConfiguration.getInstance(ResourceUtil.getContext()).isToastType()) {
                            HSPUiUri uri;

                            // Compared by value: LOGIN opens auth.login, MAPPING opens
                            // auth.mapping with overwrite N, and any other type opens it with
                            // overwrite Y. This is the same split that loginByOAuth makes.
                            if(mLoginTp.getValue() == LoginType.LOGIN.getValue()) uri = HSPUiFactory.getUiUri("auth.login");
                            else if (mLoginTp.getValue() == LoginType.MAPPING.getValue()) {
                                uri = HSPUiFactory.getUiUri("auth.mapping");
                                uri.setParameter("mappingOverwriteYN","N");
                            }
                            else {
                                uri = HSPUiFactory.getUiUri("auth.mapping");
                                uri.setParameter("mappingOverwriteYN","Y");
                            }
                            // The screen gets the full token URL as weburl and replaces the
                            // current view; no handleResult call is made on this path.
                            uri.setParameter("weburl",sUrl);
                            uri.setParameter("oAuthProviderName","facebook");
                            uri.setParameter("_closecurrentview", "true");
                            DialogManager.closeAllProgressDialog();
                            HSPUiLauncher.getInstance().launch(uri);
                        }
                        else {
                            DialogManager.closeAllProgressDialog();
                            // Without toast type, the token URL is fetched here, and FacebookCB
                            // makes the error paths close the Facebook session.
                            LoginUtil.loginByOAuthWithTokenUrl(sUrl, mLoginTp,new LoginUtil.FacebookCB());
                        }
                    }
                }
                else if (exception != null) {
                    Log.e(TAG, exception.toString());

                    // A message starting with "Log in attempt" ends the flow with no dialog and no
                    // view change. Other errors close the current view, directly in one-build mode
                    // or otherwise when the alert's button is clicked.
                    if(exception.getMessage() != null && exception.getMessage().startsWith("Log in attempt")) {
                        // no error dialog for this case
                    }
                    else {
                        if(HSPConfiguration.getInstance(ResourceUtil.getContext()).isOneBuildType()) {
                            HSPUiLauncher.getInstance().closeCurrentView();
                        }
                        else {
                            DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.auth.facebook.login.fail.alert.title"), ResourceUtil.getString("hsp.auth.facebook.login.fail.alert"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HSPUiLauncher.getInstance().closeCurrentView();
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    /**
     * Requests the OAuth token from the given token URL and logs in with it.
     * @param tokenUrl
     */
    public static void loginByOAuthWithTokenUrl(final String tokenUrl, final LoginType loginTp, final LoginUtilCB callback) {
        Log.d(TAG, "loginByOAuthWithTokenUrl");
        // Shown on the caller's thread. Each branch of the worker below closes it, either
        // directly, through onProcessError, or through handleResult.
        DialogManager.showProgressDialog(false);
        HSPThreadPoolManager.execute(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> headers = new ArrayList<NameValuePair>();
                headers.add(new BasicNameValuePair("Accept-Encoding" , "gzip, compress"));
                HttpUtil.HttpResult result = HttpUtil.queryRESTUrlWithGET(tokenUrl, headers, HttpUtil.ResponseType.STRING);

                // A null result or any status other than 200 becomes result 4098 "cannot access
                // tokenLogin". The callback is not stored on that path, so handleResult notifies
                // whatever callback an earlier call left.
                if (result != null && result.getStatusCode() == 200) {
                    String resultString = (String) result.getContent();
                    // Stored before parsing so that handleResult, called from here or later from
                    // loginByOAuth, can notify this callback. Nothing in this class resets it to
                    // null.
                    mOAuthLoginCB = callback;

                    int start = resultString.indexOf("{");

                    // No JSON object in the body: reported as the "wrong OAuthToken" result, and
                    // the callback is notified as for bad JSON.
                    if(start < 0) {
                        Log.d(TAG, "there is no OAuth Token");
                        DialogManager.closeAllProgressDialog();
                        handleResult(WRONG_TOKEN_RESULT);
                        return;
                    }

                    // Keeps the text from the first "{" through the first "}" in the body. For
                    // example, x({"errorType":"success"}) becomes {"errorType":"success"}.
                    resultString = resultString.substring(start, resultString.indexOf("}")+1);

                    //로그인 성공 여부를 받기 위한 인터페이스
                    Log.d(TAG, "getOAuthToken");

                    //oauth token 받아서 로그인 처리.
                    try {
                        JSONObject obj = new JSONObject(resultString);
                        // getString throws JSONException when errorType is missing, which the
                        // catch below reports as a wrong token.
                        String errType = obj.getString("errorType");

                        // Compared ignoring case: REDIRECT hands the whole object to
                        // onProcessError, which opens its redirectURL; "success" logs in; any
                        // other value is treated as a wrong token.
                        if(errType.equalsIgnoreCase("REDIRECT")) {
                            callback.onProcessError(obj);
                        }
                        else if(errType.equalsIgnoreCase("success")) {
                            String token = obj.getString("access_token");
                            String tokenSecret = obj.getString("access_token_secret");
                            String strExpiresIn = obj.getString("expires_in");

                            long expiresIn = 0;

                            // An empty expires_in, or one Long.parseLong rejects such as "3600s",
                            // leaves expiresIn at 0, while "3600" gives 3600.
                            if(!TextUtils.isEmpty(strExpiresIn)) {
                                try {
                                    expiresIn = Long.parseLong(strExpiresIn);
                                }
                                catch(Exception e) {
                                    Log.d(TAG, "expiresIn : " + strExpiresIn  + "::" + e.toString());
                                }
                            }

                            LncIdpInfo toastIdpInfo = LncInfoManager.getIdpInfo("toast");
                            String toastChannelId = toastIdpInfo.getId();

                            Log.d(TAG, "LoginResult expiresIn : " + strExpiresIn);

                            // The token pair is wrapped with the "toast" IdP id as channel, and
                            // loginByOAuth then chooses login or mapping from loginTp.
                            OAuthData oAuthData = OAuthData.createGlobalGameGSquareOAuthData(toastChannelId, null, token, tokenSecret, expiresIn, null);
                            LoginUtil.loginByOAuth(oAuthData, loginTp);
                        }
                        else {
                            DialogManager.closeAllProgressDialog();
                            // In one-build mode the failure goes straight to onProcessError(null).
                            // Otherwise a wrong-token alert is shown first, and
                            // onProcessError(null) runs when its button is clicked.
                            if(HSPConfiguration.getInstance(ResourceUtil.getContext()).isOneBuildType()) {
                                callback.onProcessError(null);
                            }
                            else {
                                HSPResultUtil.showErrorAlertDialog(WRONG_TOKEN_RESULT, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.onProcessError(null);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // Bad JSON, or a missing key such as access_token or expires_in, ends here
                        // as a wrong-token result.
                        e.printStackTrace();
                        DialogManager.closeAllProgressDialog();
                        handleResult(WRONG_TOKEN_RESULT);
                    }
                }
                else {
                    handleResult(HSPResult.getResult("LOGINSERVICE", 4098, "cannot access tokenLogin"));
                }
            }
        });
    }

    /**
     * LOGIN logs in, MAPPING maps without overwrite ("N"), and any other type maps with overwrite
     * ("Y"). Each response handler passes its result to handleResult, and loginTp must be
     * non-null.
     */
    public static void loginByOAuth(OAuthData oauth, LoginType loginTp) {
        if(loginTp.getValue() == LoginType.LOGIN.getValue()) {
            HSPLoginService.loginByOAuth("toast", oauth, new HSPResHandler() {
                @Override
                public void onReceive(Object callbackObj, HSPResult result, byte[] resultData) {
                    Log.d(TAG, "loginByOAuth result : " + result);
                    handleResult(result);
                }
            });
        }
        else if( loginTp.getValue() == LoginType.MAPPING.getValue()) {
            HSPLoginService.mapByOAuth("toast", oauth, "N", new HSPResHandler() {
                @Override
                public void onReceive(Object callbackObj, HSPResult result, byte[] resultData) {
                    Log.d(TAG, "mapByOAuth result : " + result);
                    handleResult(result);
                }
            });
        }

        else {
            HSPLoginService.mapByOAuth("toast", oauth, "Y", new HSPResHandler() {
                @Override
                public void onReceive(Object callbackObj, HSPResult result, byte[] resultData) {
                    Log.d(TAG, "mapByOAuth result : " + result);
                    handleResult(result);
                }
            });
        }

    }

    /**
     * Notifies the stored callback first, then clears the login-processing flag and closes
     * progress dialogs, whether the result is a success or a failure.
     */
    public static void handleResult(HSPResult result) {
        Log.d(TAG, "handleResult : ");
        if(mOAuthLoginCB != null) {
            mOAuthLoginCB.onOAuthLoginListener();
        }
        LoginService.getLoginService().setIsLoginProcessing(false);
        DialogManager.closeAllProgressDialog();
        // On success, the welcome-login flag is set before all views close.
        if (result.isSuccess()) {
            HSPLoginService.setWelcomeLogin(true);
            HSPUiLauncher.getInstance().closeAllView();
        }
        else if((HSPConfiguration.getInstance(ResourceUtil.getContext()).isOneBuildType()) || (result.getCode() == -2130706321) || (result.getCode() == 1310831) ){
            HSPUiLauncher.getInstance().closeAllView();
        } else {
            HSPResultUtil.showErrorAlertDialog(result, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HSPUiLauncher.getInstance().closeAllView();
                }
            });
        }
    }

    /**
     * Set only in loginByOAuthWithTokenUrl, when the token URL answers with status 200.
     */
    private static LoginUtilCB mOAuthLoginCB = null;

    /**
     * LOGIN signs in, while MAPPING and OVERWRITE_MAPPING differ only in the overwrite flag, "N"
     * or "Y", sent for mapping.
     */
    public enum LoginType {
        LOGIN(1), MAPPING(2), OVERWRITE_MAPPING(3);

        private final int value;
        private LoginType(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Any number other than 1 or 2, for example 0 or 7, yields OVERWRITE_MAPPING.
         */
        public static LoginType getLoginTypeByNum(int val) {
            if(val == 1) return LOGIN;
            else if(val == 2) return MAPPING;
            else return OVERWRITE_MAPPING;
        }

    }

    public enum GGLoginResultType {
        INIT(1), NOT_GOOGLE_SIGN(2), NOT_HSP_LOGIN(3);
        private final int value;

        private GGLoginResultType(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

    }

    /**
     * Starts at INIT and changes only through setGGLoginResultType.
     */
    private static GGLoginResultType ggloginResultType = GGLoginResultType.INIT;

    /**
     * Shared failure result for a missing or unusable token; LoginUtilCB also records and reports
     * it.
     */
    public static final HSPResult WRONG_TOKEN_RESULT = HSPResult.getResult("LOGINSERVICE",
            16385, "wrong OAuthToken");

    public static GGLoginResultType getLoginResultType() {
        return ggloginResultType;
    }

    public static void setGGLoginResultType(GGLoginResultType result) {
        Log.d(TAG, "setLoginResultType : " + result);
        ggloginResultType = result;
    }
}
