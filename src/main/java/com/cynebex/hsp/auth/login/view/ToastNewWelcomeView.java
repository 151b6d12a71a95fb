/*
 * Builds the login welcome screen as a content view with separate portrait and landscape layouts,
 * both wired the same way and swapped on rotation. Each layout offers a guest-login button,
 * provider buttons for "neid" and "facebook", and a join link. The guest button opens a
 * terms-alert popup. From there a terms-agreement popup leads to guestLogin. The provider buttons
 * and the join link launch the "auth.login" web view. When the Facebook app is installed, Facebook
 * login uses the SDK session instead, and activity results are forwarded to it. A shared lock and
 * the mIsProcessing flag keep login clicks from running while a guest login is in flight.
 */
package com.cynebex.hsp.auth.login.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.hangame.hsp.ui.ViewEventManager;
import com.hangame.hsp.ui.view.HSPUiTheme;
import com.hangame.hsp.util.AppUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.PopupUtil;
import com.hangame.hsp.util.PreferenceUtil;
import com.hangame.hsp.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * - HSP welcome view 컨테이너 <br/>
 * - 동일 반응 UI를 구성하기 위해 port, land 2개의 layout을 가지고 있음. <br/>
 * - rotate 시 layout을 전환하도록 처리함
 */
public class ToastNewWelcomeView extends ContentViewContainer {
    private static final String TAG = "WelcomeView";
    /**
     * Monitor shared by the click handlers and the guest-login callback; the empty array is used
     * only for its intrinsic lock.
     */
    private final Object[] lock = new Object[]{};

    /**
     * Both layouts are inflated once and kept, so a rotation switches between existing views
     * instead of inflating and rewiring new ones.
     */
    private final View mPortView;
    private final View mLandView;
    
    /**
     * True from the start of a guest-login request until its response arrives; it is read and
     * written only under lock.
     */
    private boolean mIsProcessing = false;
    
    /**Welcome view container 생성자*/
    public ToastNewWelcomeView(HSPUiUri hspUri) {
        super(hspUri);
        Log.d(TAG
        		, "ToastNewWelcomeView");

        // Clears the welcome-login flag; guestLogin sets it back to true only on a successful
        // response.
        HSPLoginService.setWelcomeLogin(false);
        
        mPortView = ResourceUtil.getLayout("hsp_auth_toast_new_welcome_port");
        mLandView = ResourceUtil.getLayout("hsp_auth_toast_new_welcome_land");

        // Listeners and theme go on both layouts before onRotate picks one, because either may be
        // shown later after a rotation.
        setViewListener(mPortView);
        setViewListener(mLandView);
        applyUiTheme();
        onRotate(DeviceController.getOrientation());

    }
    
    private void setViewListener(View layoutView) {
    	// Every tag looked up in this method is dereferenced without a null check, so each must
    	// exist in both layout files.
    	final RelativeLayout parentView = (RelativeLayout) layoutView.findViewWithTag("hsp.welcome.main");
        // Each layout gets its own popup instances, so portrait and landscape never share popup
        // views.
        final View termsUseView = ResourceUtil.getLayout("hsp_auth_toast_new_terms_use");
        termsUseSetting(termsUseView, parentView);
        
        final View termsAlertView = ResourceUtil.getLayout("hsp_auth_toast_new_terms_alert");
        
        // The guest button opens the terms alert. Its guest choice opens the terms-use popup,
        // registered below. Its ID-login choice just closes the alert so a provider button can be
        // picked.
        PopupUtil.registerPopupWithBtn(parentView,  termsAlertView, layoutView.findViewWithTag("hsp.auth.welcome.toast.guest.login.btn"));
        
        termsAlertView.findViewWithTag("terms.idlogin").setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			PopupUtil.closeCurrentView();
    		}
    	});
        
        PopupUtil.registerPopupWithBtn(parentView, termsUseView, termsAlertView.findViewWithTag("terms.guestlogin"));
        
        final LinearLayout toastPaycoLogin = (LinearLayout) layoutView.findViewWithTag("hsp.auth.welcome.toast.payco.login.btn");
		toastPaycoLogin
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This handler only checks the flag; it never sets mIsProcessing, so it
						// blocks only while a guest login is running.
						synchronized (lock) {
							Log.d(TAG
									, "Payco Login: " + mIsProcessing);
							if (mIsProcessing) return;
							
				        	HSPUiUri hspUri = HSPUiFactory.getUiUri("auth.login");
				    		hspUri.setParameter("weburl", AuthPageUrlUtil.getToastLoginPageUrl("neid"));
				    		hspUri.setParameter("oAuthProviderName", "neid");

				    		hspUri.setParameter("_closecurrentview", "true");
							HSPUiLauncher.getInstance().launch(hspUri);							
						}
					}
				});
		
		final LinearLayout facebookLogin = (LinearLayout) layoutView.findViewWithTag("hsp.auth.welcome.toast.facebook.login.btn");
		facebookLogin
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						synchronized (lock) {
							Log.d(TAG
									, "Facebook Login: " + mIsProcessing);
							if (mIsProcessing) return;
							
							/*
							 * Facebook 설치유무에 따라 login 방식 설정
							 */
							if (AppUtil.isPackageInstalled("com.facebook.katana")) {
					    		loginFacebook();
							} else {
					        	// Without the app installed, the same web login page is used as
					        	// for the neid button, with provider "facebook".
					        	HSPUiUri hspUri = HSPUiFactory.getUiUri("auth.login");
					    		hspUri.setParameter("weburl", AuthPageUrlUtil.getToastLoginPageUrl("facebook"));
					    		hspUri.setParameter("oAuthProviderName", "facebook");

					    		hspUri.setParameter("_closecurrentview", "true");
								HSPUiLauncher.getInstance().launch(hspUri);
							}
						}
					}
				});
		
		final TextView paycoJoin = (TextView) layoutView.findViewWithTag("hsp.toast.auth.welcome.playguide.description");
		paycoJoin
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the login buttons, this handler takes the lock but does not check
						// mIsProcessing.
						synchronized (lock) {
							// join view 실행 - web view
							Map<String, Object> urlMap = LncInfoManager.getLoginUrlMap();
				        	// Builds base + "login.nhn?snsCd=neid&clientId=" + id +
				        	// "&clientType=OAUTH&svcUrl=&viewType=app_join", leaving svcUrl empty.
				        	// The base is appended as it is, so a missing "toastLoginUrl" entry
				        	// yields the text "null" at the start.
				        	StringBuilder sb = new StringBuilder();
				        	sb.append(urlMap.get("toastLoginUrl"));
				        	sb.append("login.nhn?");
				        	sb.append("snsCd=");
				        	sb.append("neid");
				        	
				        	sb.append("&clientId=");
				        	sb.append(LncInfoManager.getIdpClientId());
				        	sb.append("&clientType=OAUTH");
				        	sb.append("&svcUrl=");
				        	sb.append("&viewType=app_join");
				        	
				        	String loginPageUrl = sb.toString();
				        	HSPUiUri hspUri = HSPUiFactory.getUiUri("auth.login");
				    		hspUri.setParameter("weburl", loginPageUrl);
				    		hspUri.setParameter("oAuthProviderName", "neid");

				    		hspUri.setParameter("_closecurrentview", "true");
							HSPUiLauncher.getInstance().launch(hspUri);
						}
					}
				});
    }
    
    /**
     * Logs a Base64 SHA digest of each signing certificate, then opens an SDK session with the
     * configured consumer key. The callback turns an opened session into a token-login web page.
     * Other failures may show an alert. Requires an idp entry for "facebook", since its fields are
     * read without a null check.
     */
    private void loginFacebook() {
        LncIdpInfo idpInfo = LncInfoManager.getIdpInfo("facebook");
        final String fbConsumerKey = idpInfo.getId();
        final String fbClientId = idpInfo.getClientId();
        
        try {
            // Lookup and digest failures are only logged; the session is opened either way, so the
            // hash logging never blocks login.
            PackageInfo info = ResourceUtil.getContext().getPackageManager().getPackageInfo(ResourceUtil.getActivity().getPackageName(), PackageManager.GET_SIGNATURES);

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
        
		// The SDK's login result comes back through onActivityResult below, which forwards it to
		// the active session.
		Session.openActiveSession(
				ResourceUtil.getActivity()
				, true
				, fbConsumerKey
				, new Session.StatusCallback() {
		    @Override
		    public void call(Session session, SessionState state, Exception exception) {
		    	// The callback can run for several state changes. Only an opened session or one
		    	// carrying an exception is acted on; other states are just logged.
		    	Log.d(TAG, "SessionState::" + state.toString());
		    	
		        if (session.isOpened()) {
        			Log.d(TAG, "@@@@ facebook consumerkey:" + fbConsumerKey
        					+ " channelId:" + fbClientId
        					);

        			// The access token is saved to preferences before the token-login page is
        			// launched.
        			PreferenceUtil.savePreference("silos.login.facebook.accesstoken", session.getAccessToken());
        			
        			Map<String, Object> urlMap = LncInfoManager.getLoginUrlMap();
        			// With base B the final URL is B + "tokenLogin.nhn?snsCd=facebook&clientId=" +
        			// client id + "&snsClientId=" + consumer key + "&snsToken=" + encoded token.
        			String loginSite = (String) urlMap.get("toastLoginUrl");
		    		loginSite += "tokenLogin.nhn?";
		    		loginSite += "snsCd=facebook";
		    		loginSite += "&clientId="+fbClientId;
		    		loginSite += "&snsClientId="+fbConsumerKey;
		    		// Only the token is URL-encoded; the id and key are appended as they are.
		    		loginSite += "&snsToken="+StringUtil.getUrlEncodedString(session.getAccessToken());
		    		
		    		HSPUiUri hspUri = HSPUiFactory.getUiUri("auth.login");
		    		hspUri.setParameter("weburl", loginSite);
		    		hspUri.setParameter("oAuthProviderName", "facebook");

		    		// Only this launch also hides the top bar of the login view.
		    		hspUri.setParameter("_topbarShow", "false");
		    		hspUri.setParameter("_closecurrentview", "true");
					HSPUiLauncher.getInstance().launch(hspUri);						
        			
		        } else if (exception != null) {
		        	Log.e(TAG, exception.toString());
		        	
			    	// Errors whose message starts with "Log in attempt" get no alert; any other
			    	// failure shows the login-failure dialog.
			    	if( !exception.getMessage().startsWith("Log in attempt") ) {
						DialogManager.showAlertDialogWithOkButton(
								ResourceUtil.getString("hsp.auth.facebook.login.fail.alert.title")
								, ResourceUtil.getString("hsp.auth.facebook.login.fail.alert")
								, null);
			    	}
		        }
		    }
		});
    }
    
    /**
     * Terms Use View Setting
     * @param termsUseView
     * @param parentView
     */
    private void termsUseSetting(View termsUseView, final RelativeLayout parentView) {
    	 // Agree closes the popup and starts guest login. Each terms link dismisses the popup and
    	 // opens its terms page, then re-shows that same popup over parentView once the page
    	 // closes.
    	 termsUseView.findViewWithTag("toast.new.agree").setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 Log.d(TAG, "Guest Login: " + mIsProcessing);
            	 PopupUtil.closeCurrentView();
            	 guestLogin();
             }
         });
         
         termsUseView.findViewWithTag("toast.new.show.tems.text").setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 // The window is captured before it is dismissed, so the close listener can show
            	 // this exact popup again.
            	 final PopupWindow cur = PopupUtil.getCurrentView();
            	 cur.dismiss();
            	 
            	 final HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.hangame");
            	 uri.setParameter("_gnbShow", "false");
            	 uri.setParameter("_history", "false");
            	 uri.setParameter("_closecurrentview", "true");
            	 // The listener is registered before launch, so it is in place when the terms page
            	 // closes, and it removes itself after its first matching event.
            	 ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener() {
         			@Override
         			public void onCloseView(HSPUiUri uiUri) {
         				// The match is by reference, so only the HSPUiUri object launched here
         				// counts; a null uri is also treated as a match.
         				if ( (uiUri != null) && (uiUri != uri) ) return;
         				Log.d(TAG, "CloseViewEvent.onCloseView: " + uiUri);
         				ViewEventManager.removeCloseViewEventListener(this);
         				PopupUtil.showPopupOnCloseEvnt(parentView, cur);
         			}
             	});
            	 HSPUiLauncher.getInstance().launch(uri);
             }
         });
         
         termsUseView.findViewWithTag("toast.new.show.personalinfo.collection").setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 // Same dismiss, launch and re-show flow as the terms link above, for the
            	 // personal-information collection page.
            	 final PopupWindow cur = PopupUtil.getCurrentView();
            	 cur.dismiss();
            	 
            	 final HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.personal.collection");
            	 uri.setParameter("_gnbShow", "false");
            	 uri.setParameter("_history", "false");
            	 uri.setParameter("_closecurrentview", "true");
        		 ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener() {
            			@Override
            			public void onCloseView(HSPUiUri uiUri) {
            				if ( (uiUri != null) && (uiUri != uri) ) return;
            				Log.d(TAG, "CloseViewEvent.onCloseView: " + uiUri);
            				ViewEventManager.removeCloseViewEventListener(this);
            				PopupUtil.showPopupOnCloseEvnt(parentView, cur);
            			}
            	 	});
        		 HSPUiLauncher.getInstance().launch(uri);
             }
         });
    }

    /**
     * rotate시 동일 UI를 전환하기 위해 layout을 변경함.
     * @param orientation
     */
    public void onRotate(int orientation) {
        // Any orientation other than portrait selects the landscape layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // After setView, the popup helpers receive the layout now shown, so popup handling
            // targets the visible view.
            setView(mPortView);
            PopupUtil.rotateEvnt(mPortView);
            setOnDismissOfPopup(mPortView);
        } else {
            setView(mLandView);
            PopupUtil.rotateEvnt(mLandView); 
            setOnDismissOfPopup(mLandView);
        }
    }
    
    /**
     * Acts only when a popup is showing and the return view action names one of the two terms
     * pages. It then adds a dismiss listener that hides this layout's "popup_background" view. The
     * constant-first equalsIgnoreCase makes a null return action simply not match.
     */
    private void setOnDismissOfPopup(final View view) {
    	final PopupWindow cur = PopupUtil.getCurrentView();
        if (cur != null && cur.isShowing()) {
        	 final String returnView = getReturnViewAction();
             if ("supports.terms.personal.collection".equalsIgnoreCase(returnView) 
            		 || "supports.terms.hangame".equalsIgnoreCase(returnView)) {
            	 PopupUtil.getCurrentView().setOnDismissListener(new PopupWindow.OnDismissListener() {
                     @Override
                     public void onDismiss() {
                         view.findViewWithTag("popup_background").setVisibility(View.GONE);

                     }
                 });
             }
        }
    }

    /**
     * Claims the flag under the lock and returns if a guest login is already running, so a double
     * tap sends a single request.
     */
    private void guestLogin() {
        synchronized (lock) {
            if (mIsProcessing) return;
            mIsProcessing = true;
        }
        // The progress dialog opens after the flag is set; the callback closes it before clearing
        // the flag.
        DialogManager.showProgressDialog(false);
        HSPLoginService.guestLogin(new HSPResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] recData) {
                DialogManager.closeProgressDialog();
                synchronized (lock) {
                	mIsProcessing = false;                	
                }

                // Code 0 means success: the welcome-login flag is set and all views close. Two
                // specific non-zero codes also close all views, without an alert; any other code
                // shows the standard error dialog.
                if (result.getCode() != 0) {
                    Log.e(TAG
                    		, "directLogin failed: " + result.getCode());
                    
                    if (result.getCode() == -2130706321
                    		|| result.getCode() == 1310831 ) {
                        closeAllView();
                    } else {
                        HSPResultUtil.showErrorAlertDialog(result);
                    }
                } else {
                	HSPLoginService.setWelcomeLogin(true);
                	
                    closeAllView();
                }
            }
        });
    }
 

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Completes the SDK login started in loginFacebook; it expects an active session to exist
        // whenever an activity result reaches this view.
        Session.getActiveSession().onActivityResult(ResourceUtil.getActivity(), requestCode, resultCode, data);
    }

    /**
     * Theme items are optional. A null item keeps the layout's own color or image, and an image
     * name that resolves to no drawable is ignored. A non-null color must be a string
     * Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
     */
    private void applyUiTheme() {
        ToastWelcomeViewTheme hspTheme = new ToastWelcomeViewTheme();

        final ImageView welcomeBgPort = (ImageView) mPortView.findViewWithTag("hsp.auth.welcome.bg");
        final ImageView welcomeBgLand = (ImageView) mLandView.findViewWithTag("hsp.auth.welcome.bg");
        
        // welcome relative play guide text color.
        String playGuideTextColor = hspTheme.getPlayGuideTextColor();
        if (null != playGuideTextColor) {
	        int textColor = Color.parseColor(playGuideTextColor);
	        // This text view is the join link wired in setViewListener, so the color applies to
	        // the clickable join text in both layouts.
	        TextView portPlayGuideText = (TextView) mPortView.findViewWithTag("hsp.toast.auth.welcome.playguide.description");
	        TextView landPlayGuideText = (TextView) mLandView.findViewWithTag("hsp.toast.auth.welcome.playguide.description");
	        portPlayGuideText.setTextColor(textColor);
	        landPlayGuideText.setTextColor(textColor);
        }

        String bgImagePort = hspTheme.getBackgroundImagePort();
        if (bgImagePort != null) {
            Drawable drawable = ResourceUtil.getDrawable(bgImagePort);
            if (drawable != null)
            	welcomeBgPort.setImageDrawable(drawable);
        }

        String bgImageLand = hspTheme.getBackgroundImageLand();
        if (bgImageLand != null) {
            Drawable drawable = ResourceUtil.getDrawable(bgImageLand);
            if (drawable != null)
            	welcomeBgLand.setImageDrawable(drawable);
        }
    }

    /**
     * Reads three named items from a fresh HSPUiTheme; applyUiTheme treats a null result as unset.
     */
    private class ToastWelcomeViewTheme {
        private final HSPUiTheme theme;
        ToastWelcomeViewTheme() {
            theme = new HSPUiTheme();
        }
        
        String getBackgroundImagePort() {
            return theme.getUiThemeItem("TOAST_WELCOME_VIEW_BACKGROUND_IMAGE_PORT");
        }

        String getBackgroundImageLand() {
            return theme.getUiThemeItem("TOAST_WELCOME_VIEW_BACKGROUND_IMAGE_LAND");
        }

        String getPlayGuideTextColor() {
        	return theme.getUiThemeItem("TOAST_WELCOME_VIEW_PLAYGUIDE_TEXT_COLOR");
        }
    }
    
    @Override protected void onPause() {
    	super.onPause();
    	// Releases the internal state lock each time this view pauses, after the container's own
    	// pause handling.
    	HSPInternalState.unlock();
    }
}
