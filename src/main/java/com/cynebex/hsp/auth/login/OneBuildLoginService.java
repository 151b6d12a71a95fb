/*
 * Installs itself as the login service, registers the two Google view URIs and checks whether the
 * Google Play games classes are present. It keeps one GameHelper that getGameHelper creates on
 * first use and that GoogleLoginActivity shares. logout signs out of Google and drops the helper,
 * so the next getGameHelper builds a new one.
 */
package com.cynebex.hsp.auth.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.example.games.basegameutils.GameHelper;
import com.hangame.hsp.HSPConfiguration;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.util.Log;
import com.cynebex.hsp.auth.login.view.GoogleLoginView;

/**
 * <pre>
 * 토스트로 GameHelper를 이용하여, Google Plus Login을 진행하기 위한 인터페이스 제공.
 * 
 * </pre>
 * 
 */

public final class OneBuildLoginService extends ToastLoginService {
	/** 로그에서 사용될 Tag **/
	private static final String TAG = "OneBuildLoginService";
	/**
	 * Created lazily by getGameHelper and set back to null by logout.
	 */
	private static GameHelper mHelper = null;
	private static boolean isGoogleSupport = false;
	
	
	public static void initialize(Context context) {
		initialize_core(context);
		Log.d(TAG, "initialize");
		
		HSPUiFactory.registerUiUri("auth.login.google", GoogleLoginView.class.getName(), "_gnbShow=false&_history=false");
		HSPUiFactory.registerUiUri("auth.mapping.google", GoogleLoginView.class.getName(), "_gnbShow=false&_history=false");
		
		try {
        	// The Google paths run only if this class can be loaded. A failure to load it leaves
        	// support off.
        	Class.forName("com.google.android.gms.games.Games");
        	isGoogleSupport = true;
        } catch (Exception ex) {
        	isGoogleSupport = false;
        }
		
		if(isGoogleSupport){
			// Posting to the main looper builds the helper on the main thread after initialize
			// returns, even with zero delay.
			Handler handler = new Handler(Looper.getMainLooper());
			 handler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	OneBuildLoginService.getGameHelper();
	                }
	            }, 0 /* 0 secs delay */);
			
		}
		
		setLoginService(new OneBuildLoginService());
	}

	public static GameHelper getGameHelper(){
		if(mHelper == null){
			// The helper is bound to the game activity that HSPCore holds when it is first
			// created. Debug logging is on only when the debug level is "HIGH".
			mHelper = new GameHelper(HSPCore.getInstance().getGameActivity(), 7);
			if("HIGH".equals(HSPConfiguration.getInstance(HSPCore.getInstance().getGameActivity()).getDebugLevel())){
				mHelper.enableDebugLog(true);
        	}
		}
		return mHelper;
	}
	
	@Override
	public HSPResult logout() {
		Log.d(TAG, "logout");
		HSPResult ret = super.logout();
		// The helper is dropped after sign-out so a later login starts with a new one.
		if(isGoogleSupport && mHelper != null){
			googleLogout();
			mHelper = null;
		}
		HSPLoginService.setWelcomeLogin(false);
		return ret;
	}
	
	public static void googleLogout(){
		// Each step has its own try, so a failure in onStop still lets signOut run. getGameHelper
		// creates a helper if none exists.
		try {
			getGameHelper().onStop();
        } catch (Exception e){
        	Log.e(TAG, "logout error", e);
        }
		try {
			getGameHelper().signOut();
        } catch (Exception e){
        	Log.e(TAG, "logout error", e);
        }
	}
	
	public static boolean isGoogleSupport() {
		return isGoogleSupport;
	}
}
