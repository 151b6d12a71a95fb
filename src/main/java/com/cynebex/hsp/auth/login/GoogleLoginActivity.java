/*
 * Runs a Google sign-in through the shared GameHelper, then trades the resulting Google OAuth
 * access token for a login through a token URL built from the "google" IdP info. onCreate sets the
 * helper up with this activity as its listener and starts sign-in. When sign-in succeeds, the
 * token is fetched off the main thread and handed to LoginUtil together with a login type chosen
 * from GoogleLoginView's static fields. Each outcome is reported to the caller as a result code
 * from the constants below, and the activity is then finished. The static instance and lock let
 * requestDestroy finish the current activity from callbacks that hold no reference to it.
 */
package com.cynebex.hsp.auth.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.GameHelper;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.lnc.LncIdpInfo;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.ui.DeviceController;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.ui.ViewEventManager;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.PreferenceUtil;
import com.hangame.hsp.util.StringUtil;
import com.cynebex.hsp.auth.login.view.GoogleLoginView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginActivity extends Activity implements GameHelper.GameHelperListener{

	/** 로그에서 사용될 Tag **/
	private static final String TAG = "GoogleLoginActivity";
	
    /**
     * Guards instance in requestDestroy. onSignInSucceeded also holds it while starting the token
     * task.
     */
    private static final Object lock = new Object();
    /**
     * Set to the activity that last ran onCreate and cleared by requestDestroy, so only the first
     * of repeated destroy requests calls finish.
     */
    private static Activity instance;

	/**
	 * Serves both as the result code for a successful hand-off to LoginUtil and as a request code
	 * that makes onActivityResult fetch the token again.
	 */
	public static final int REQUEST_CODE_TOKEN_AUTH = 100;

	public static final int ERROR_CODE_TOKEN_AUTH = 200;

	public static final int ERROR_CODE_GOOGLE_LOGIN = 300;

	public static final int ERROR_CODE_GOOGLE_PLAY_SERVICE = 400;
	    
	/**
	 * Serves as the request code for the consent activity launched on
	 * UserRecoverableAuthException, and as the result code when that activity does not return
	 * RESULT_OK.
	 */
	public static final int ERROR_CODE_USER_RECOVERABLE_AUTH = 500;
	
	
	/**
	 * The client belongs to the helper shared through OneBuildLoginService, so its connection
	 * state is the same one other users of that helper see.
	 */
	protected GoogleApiClient getApiClient() {
	    return OneBuildLoginService.getGameHelper().getApiClient();
	  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		setContentView(ResourceUtil.getLayout("hsp_auth_toast_facebook_mapping_translucent"));

		instance = this;
		
		// The helper must be set up with this activity as listener before sign-in begins, so that
		// onSignInSucceeded and onSignInFailed reach this instance.
		OneBuildLoginService.getGameHelper().setMaxAutoSignInAttempts(9999);
		OneBuildLoginService.getGameHelper().setup(this);
        OneBuildLoginService.getGameHelper().beginUserInitiatedSignIn();
	}
	
    @Override
    protected void onStart() {
    	Log.d(TAG, "onStart");
      super.onStart();
      
      Log.d(TAG, "isConnected() : "+getApiClient().isConnected());
      Log.d(TAG, "isConnectOnStart() : "+OneBuildLoginService.getGameHelper().isConnectOnStart());
      Log.d(TAG, "isUserInitiatedSignIn() : "+OneBuildLoginService.getGameHelper().isUserInitiatedSignIn());
      // Asks the helper to connect only when it is set to connect on start and the client is not
      // already connected, so an existing connection is not started twice.
      if(OneBuildLoginService.getGameHelper().isConnectOnStart() && !getApiClient().isConnected()){
    	  OneBuildLoginService.getGameHelper().onStart(this);
      }
    }
	
	@Override
	protected void onStop() {
	  super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		Log.d(TAG, "onResume");
		super.onResume();
		// After the user cancels sign-in, the activity reports a Google login error and closes as
		// soon as it comes back to the foreground.
		if(OneBuildLoginService.getGameHelper().isSignInCancelled()){
			setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
			requestDestroy();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		// Replacing the intent makes later setResult(..., getIntent()) calls return the newest
		// intent.
		if (intent != null)
			setIntent(intent);
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult : requestCode : "+requestCode+" resultCode : "+resultCode);
		Log.d(TAG, "onActivityResult : "+OneBuildLoginService.getGameHelper().isConnecting());
		// The order of these branches matters. For example, request 500 with RESULT_OK retries the
		// token fetch, and request 500 with any other result reaches the 500 branch below. Unknown
		// request codes go to the helper only while it is mid-connection. Otherwise they count as
		// a failed login.
		if(requestCode == REQUEST_CODE_TOKEN_AUTH || (requestCode==ERROR_CODE_USER_RECOVERABLE_AUTH && resultCode == RESULT_OK)){
			getAndUseAuthTokenInAsyncTask();

		}else if(requestCode == ERROR_CODE_GOOGLE_PLAY_SERVICE){
        	setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
        	finish();
        }else if(requestCode == ERROR_CODE_USER_RECOVERABLE_AUTH){
        	setResult(ERROR_CODE_USER_RECOVERABLE_AUTH, getIntent());
        	finish();
        }else if(!OneBuildLoginService.getGameHelper().isConnecting()){
        	setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
        	finish();
        }else{
        	super.onActivityResult(requestCode, resultCode, data);
        	// Error dialogs are turned off only while the helper handles this result, then turned
        	// back on.
        	OneBuildLoginService.getGameHelper().setShowErrorDialogs(false);
        	OneBuildLoginService.getGameHelper().onActivityResult(requestCode, resultCode, data);
        	OneBuildLoginService.getGameHelper().setShowErrorDialogs(true);
        }
	}


	@Override
	public void onSignInFailed() {
		Log.d(TAG, "onSignInFailed");
		setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
		requestDestroy();
	}

	@Override
	public void onSignInSucceeded() {
		Log.d(TAG, "onSignInSucceeded");
		
		// The flag stays NOT_HSP_LOGIN while the token exchange runs. Every callback below puts it
		// back to INIT.
		LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.NOT_HSP_LOGIN);
		
		try {
        		// The lock covers only starting the task. execute returns at once, so the
        		// background work runs after the lock is released.
        		synchronized (lock) {
        			getAndUseAuthTokenInAsyncTask();
   				}
        } catch(Exception e) {
        	setResult(ERROR_CODE_TOKEN_AUTH, getIntent());
        	finish();
        }
	}

	/**
	 * GoogleAuthUtil.getToken blocks, so this must run off the main thread.
	 * getAndUseAuthTokenInAsyncTask provides that.
	 */
	void getAndUseAuthTokenBlocking() {
		Log.d(TAG, "getAndUseAuthTokenBlocking");
		try {
			// Invalidates the token saved by the previous call so that getToken returns a fresh
			// token instead of the cached one.
			if(PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken", null) != null)
				GoogleAuthUtil.clearToken(this, PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken", null));
			
			String token = GoogleAuthUtil.getToken(this, Plus.AccountApi.getAccountName(getApiClient()), "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me profile");
            // The token is saved so the next call can clear it first.
            PreferenceUtil.savePreference("silos.login.google.accesstoken", token);
            
            LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("google");
            String channelId = lncIdpInfo.getId();
            String clientId = lncIdpInfo.getClientId();
            
            Map<String, Object> loginUrl = LncInfoManager.getLoginUrlMap();
            String tokenUrl = (String)loginUrl.get("toastLoginUrl");
            // The token is URL-encoded because it is placed in the query string after the
            // toastLoginUrl base, alongside the client IDs taken from the IdP info.
            tokenUrl = tokenUrl+ "tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=google&clientId="+clientId+"&snsClientId="+channelId+"&snsToken="+StringUtil.getUrlEncodedString(token);
            
            String type = GoogleLoginView.type;
    		
    		Log.d(TAG, "type:["+type+"] overwrite:["+GoogleLoginView.overwriteYN+"]");
    		LoginUtil.LoginType loginType;
    		// "mapping" with overwriteYN equal to "Y" in any case gives OVERWRITE_MAPPING, and
    		// "mapping" with any other value gives MAPPING. Any other type, including null, gives
    		// LOGIN.
    		if("mapping".equals(type)){
    			if(GoogleLoginView.overwriteYN.equalsIgnoreCase("Y"))
    				loginType = LoginUtil.LoginType.OVERWRITE_MAPPING;
    			else
    				loginType = LoginUtil.LoginType.MAPPING;
    		}else{
    			loginType = LoginUtil.LoginType.LOGIN;
    		}
    		
    		LoginUtilCB loginCB = new LoginUtilCB(){
				@Override
				public void onOAuthLoginListener() {
					Log.d(TAG, "onOAuthLoginListener");
					LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
					setResult(REQUEST_CODE_TOKEN_AUTH, getIntent());
					requestDestroy();
				}
				@Override
				public void onProcessError(JSONObject dataObj) {
					
					Log.d(TAG, "there is error in getOAuthToken");
					// Without error data, the wrong-token result is recorded and handled, and
					// Google is signed out.
					if (dataObj == null) {
						// 기타오류
						HSPSilosService.setLoginResult(LoginUtil.WRONG_TOKEN_RESULT);
						OneBuildLoginService.googleLogout();
						LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
						LoginUtil.handleResult(LoginUtil.WRONG_TOKEN_RESULT);
					} else {
						// The activity is finished before redirectURL is read, so it closes even
						// when that key is missing. A missing key then ends in the wrong-token
						// handling in the catch.
						try {
							HSPUiLauncher.getInstance().closeAllView();
							LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
							setResult(REQUEST_CODE_TOKEN_AUTH, getIntent());
							requestDestroy();
							// Opens the login web view at the server's redirect URL, passing the
							// login type and provider so that page can finish the login.
							final HSPUiUri uri = HSPUiFactory.getUiUri("auth.login.webview");
			                uri.setParameter("weburl", dataObj.getString("redirectURL")); // $NON-NLS-1$
			                uri.setParameter("LoginType", String.valueOf(loginType.getValue()));
			                uri.setParameter("oAuthProviderName", "google");
			                uri.setParameter("_closecurrentview", "true"); //$NON-NLS-1$
			                uri.setParameter("_topbarShow", "true"); //$NON-NLS-1$
			                
			                //지금까지 수집된 다이얼로그들을 모두 종료한다.
			            	DialogManager.closeAllProgressDialog();
			                	
			                HSPUiLauncher.getInstance().launch(uri);
			                // Fires when the launched web view, or an unnamed view, closes. It
			                // removes itself so it runs only once, then records a "cancel by User"
			                // result with code 16389 and signs out of Google.
			                ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener() {
			                  
			                    @Override
			                    public void onCloseView(HSPUiUri uiUri) {
			                    	if( uiUri == null || uiUri == uri ) {
				                    	Log.d(TAG, "CloseViewEvent.onCloseView: "+uiUri);
			                    		ViewEventManager.removeCloseViewEventListener(this);
			                    		
			                    		HSPResult result = HSPResult.getResult("LOGINSERVICE", 
			                    				16389,
			    			            		"cancel by User");
			                    		
			                    		HSPSilosService.setLoginResult(result);
			    						OneBuildLoginService.googleLogout();
			    						
			    						LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
										LoginUtil.handleResult(result);
			                    	}
			                    }
			                });
						} catch (JSONException e) {
							HSPSilosService.setLoginResult(LoginUtil.WRONG_TOKEN_RESULT);
							OneBuildLoginService.googleLogout();
							
							LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
							LoginUtil.handleResult(LoginUtil.WRONG_TOKEN_RESULT);
						}
					}
				}
    		};
    		
			LoginUtil.loginByOAuthWithTokenUrl(tokenUrl, loginType, loginCB);
        } catch (UserRecoverableAuthException userAuthEx) {
        	// The orientation from DeviceController is set on this activity before the consent
        	// activity starts. Its result comes back to onActivityResult under
        	// ERROR_CODE_USER_RECOVERABLE_AUTH.
        	Log.d(TAG, "DeviceController.getOrientation() : "+DeviceController.getOrientation());
        	setRequestedOrientation(DeviceController.getOrientation());
            // Start the user recoverable action using the intent returned by
            // getIntent()
            startActivityForResult(userAuthEx.getIntent(), ERROR_CODE_USER_RECOVERABLE_AUTH);
        } catch (Exception authEx) {
        	// Any other failure, including a missing IdP entry or login URL, reports
        	// ERROR_CODE_TOKEN_AUTH and closes.
        	Log.e(TAG, "GET TOKEN ERROR", authEx);
        	setResult(ERROR_CODE_TOKEN_AUTH, getIntent());
        	LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
        	requestDestroy();
        }
    }

	/**
	 * Runs the blocking fetch on a background thread. Exceptions that escape it set
	 * ERROR_CODE_TOKEN_AUTH and finish the activity from that thread.
	 */
	void getAndUseAuthTokenInAsyncTask() {
		Log.d(TAG, "getAndUseAuthTokenInAsyncTask");        
        AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    getAndUseAuthTokenBlocking();
                } catch (Exception e) {        
                	setResult(ERROR_CODE_TOKEN_AUTH, getIntent());
        			finish();
                }
                return null;
            }
        };
        // The argument is ignored by doInBackground.
        task.execute((Object)null);
	}

	/**
	 * Finishes whichever activity last ran onCreate, not necessarily the caller, and clears the
	 * reference so a second call does nothing.
	 */
	public static void requestDestroy(){
		Log.d(TAG, "requestDestroy");
    	synchronized (lock) {
    	if (instance != null) {
              instance.finish();
              instance = null;
          }
    	}
	}

	
}
