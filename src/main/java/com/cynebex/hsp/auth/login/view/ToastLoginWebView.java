/*
 * Login web view that takes its channel id from the identity-provider info stored under "toast"
 * and passes OAuth results to LoginUtil with the login type read from the page URI.
 */
package com.cynebex.hsp.auth.login.view;

import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.auth.lnc.LncIdpInfo;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.view.ToastWebView;
import com.cynebex.hsp.auth.login.LoginUtil;

public final class ToastLoginWebView extends ToastWebView {
	private static final String TAG = "ToastLoginWebView";
	
	private LoginUtil.LoginType mLoginType;

	public ToastLoginWebView(HSPUiUri hspUiUri) {
		super(hspUiUri);

		LncIdpInfo idpInfo = LncInfoManager.getIdpInfo("toast");
		// mChannelId is inherited from ToastWebView.
		mChannelId = idpInfo.getId();
		
		// A parameter of "2" gives 2, and anything else falls back to 1.
		int loginType = 1;
		try {
			loginType = Integer.valueOf(hspUiUri.getParameter("LoginType"));
		} catch(Exception e) {
			// Missing or malformed parameter: fall back to the default login type
			loginType = 1;
		}
		this.mLoginType = LoginUtil.LoginType.getLoginTypeByNum(loginType);
	}

	@Override
	protected void loginByOAuth(final OAuthData oauthData) {
		// The login type is fixed when the view is built.
		LoginUtil.loginByOAuth(oauthData, this.mLoginType);
	}
}
