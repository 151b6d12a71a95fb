// Stand-in for the host SDK's login web screen: a WebView that loads "weburl"; a page that loads
// a URL carrying access_token hands that token back, and loginByOAuth runs with it.
package com.hangame.hsp.ui.view;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;

public abstract class ToastWebView extends ContentViewContainer {
    protected String mChannelId;

    public ToastWebView(HSPUiUri uri) {
        super(uri);
        WebView webView = new WebView(ResourceUtil.getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri page = Uri.parse(url);
                String token = page.getQueryParameter("access_token");
                if (token == null) {
                    return false;
                }
                String expiresIn = page.getQueryParameter("expires_in");
                loginByOAuth(OAuthData.createGlobalGameGSquareOAuthData(mChannelId, null, token,
                        page.getQueryParameter("access_token_secret"),
                        expiresIn == null ? 0 : Long.parseLong(expiresIn), null));
                return true;
            }
        });
        setView(webView);
        webView.loadUrl(uri.getParameter("weburl"));
    }

    protected void removeAllCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    protected abstract void loginByOAuth(OAuthData auth);

    protected void handleResult(HSPResult result) {
        if (result.isSuccess()) {
            closeAllView();
        } else {
            HSPResultUtil.showErrorAlertDialog(result);
        }
    }
}
