/*
 * Drives the host's Facebook, web-login, web-mapping and redirect screens by name after
 * initialize, then checks which screen ends on top, the URL it was given, the lock, the member ID
 * and any alert. `open` launches a screen through `HSPUiLauncher` and returns the container on
 * top. `facebookAnswers` and `pageHandsBack` stand in for the Facebook app and the web page. They
 * feed a result back into the screen that `open` left on top, so each must follow an `open` (or a
 * login that opened a screen).
 */
package com.cynebex.hsp.auth.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cynebex.hsp.HostFixture;
import com.cynebex.hsp.auth.login.CyneBexLoginService;
import com.cynebex.hsp.auth.login.OneBuildLoginService;
import com.facebook.Session;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.core.HSPInternalState;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Facebook, web and redirect screens, opened by the host after initialize. */
public class LoginScreensTest extends HostFixture {
    /**
     * Result handler that drops the result, for guest and OAuth logins whose outcome the tests
     * read back from `HSPCore` instead.
     */
    private static final HSPResHandler IGNORE = (context, result, data) -> { };

    private ContentViewContainer open(String name, String... parameters) {
        HSPUiUri uri = HSPUiFactory.getUiUri(name);
        for (int i = 0; i < parameters.length; i += 2) {
            uri.setParameter(parameters[i], parameters[i + 1]);
        }
        // After `idle()`, the returned `top()` is the container the launch left on top, which may
        // be a different screen than the one named.
        HSPUiLauncher.getInstance().launch(uri);
        idle();
        return top();
    }

    private static void facebookAnswers(int resultCode, Intent data) {
        // Uses `Session`'s own request code so `Session.onActivityResult` takes the result; with
        // any other code it returns false and the session is left unchanged.
        HSPUiLauncher.getInstance().onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, resultCode, data);
        idle();
    }

    /** The page that the web screen shows hands back a token. */
    private static void pageHandsBack(String token) {
        // Assumes the web screen's `WebView` is the first child of the top container.
        WebView web = (WebView) top().getChildAt(0);
        // Calls the screen's `WebViewClient` directly, as if the page had navigated to a loopback
        // URL carrying `access_token`, which is where the screen reads the token.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/done?access_token=" + token);
        idle();
    }

    /**
     * Without the Facebook app installed, each Facebook screen name is answered by the matching
     * web screen, which opens the Facebook login page.
     */
    @Test
    public void facebookScreensWithoutTheAppOpenTheFacebookLoginPageAndClose() {
        CyneBexLoginService.initialize(activity);
        for (String[] screen : new String[][] { { "auth.login.facebook", "auth.login" }, { "auth.mapping.facebook", "auth.mapping" } }) {
            ContentViewContainer web = open(screen[0]);
            assertEquals(screen[1], web.getUri().getName());
            assertEquals(System.getProperty("hsp.toastLoginUrl") + "login.nhn?snsCd=facebook&clientId=toast-client",
                    web.getUri().getParameter("weburl"));
            HSPUiLauncher.getInstance().closeCurrentView();
            idle();
            // Null top after one close means the Facebook screen was replaced, not left underneath
            // the web screen.
            assertNull("the Facebook screen closed", top());
        }
    }

    @Test
    public void facebookScreensWithTheAppOpenASessionAndTheTokenUrl() {
        // With the app installed, opening a Facebook screen starts the app for a result and holds
        // the lock until a result arrives.
        install("com.facebook.katana");
        // With `hsp.usBrand` set, the token URL must be built on `hsp.toastLoginUrl_US`, not
        // `hsp.toastLoginUrl`.
        System.setProperty("hsp.usBrand", "true");
        CyneBexLoginService.initialize(activity);
        String[][] screens = { { "auth.login.facebook", "auth.login" }, { "auth.mapping.facebook", "auth.mapping" } };
        for (String[] screen : screens) {
            ContentViewContainer facebook = open(screen[0]);
            assertTrue(HSPInternalState.isLock());
            assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
            assertEquals("com.facebook.katana",
                    shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getPackageName());

            facebookAnswers(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
            assertEquals(screen[1], top().getUri().getName());
            assertEquals(System.getProperty("hsp.toastLoginUrl_US") + "tokenLogin.nhn?snsCd=facebook&clientId=facebook-client"
                    + "&snsClientId=facebook-id&snsToken=tok",
                    top().getUri().getParameter("weburl"));
            assertFalse("lock released on close", HSPInternalState.isLock());
            // Either no active session or a closed one passes; the screen only has to leave no
            // open session behind.
            assertTrue(Session.getActiveSession() == null || Session.getActiveSession().isClosed());
            HSPUiLauncher.getInstance().closeAllView();
        }
    }

    /**
     * In the onebuild flow, `login` with "facebook" goes straight to the app; the token then opens
     * the web login screen, and the page's token completes the login.
     */
    @Test
    public void oneBuildFacebookLoginEndsLoggedInThroughTheHostsLoginScreen() {
        install("com.facebook.katana");
        System.setProperty("hsp.buildType", "onebuild");
        OneBuildLoginService.initialize(activity);
        LoginService.getLoginService().login(activity, "facebook");
        idle();
        facebookAnswers(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
        assertEquals("auth.login", top().getUri().getName());
        pageHandsBack("toast-tok");
        // The member ID is only checked for the "toast-" prefix the token login gives, not for an
        // exact value.
        assertTrue(HSPCore.getInstance().getMemberID().startsWith("toast-"));
        assertNull(top());
        assertFalse(loginGoingOn());
    }

    @Test
    public void failedFacebookSessionAlertsUnlessTheLoginAttemptWasAborted() {
        install("com.facebook.katana");
        CyneBexLoginService.initialize(activity);
        for (String name : new String[] { "auth.login.facebook", "auth.mapping.facebook" }) {
            open(name);
            // A cancel with no data closes the stub session with "Log in attempt aborted.", which
            // must not raise an alert.
            facebookAnswers(Activity.RESULT_CANCELED, null);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // Code 1 is neither `RESULT_OK` (-1) nor `RESULT_CANCELED` (0), so the stub reads the
            // error extra and fails the session with "denied".
            facebookAnswers(1, new Intent().putExtra("error", "denied"));
            assertEquals("Facebook login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            // Clears the latest dialog so the next pass's null check is not fooled by this one.
            ShadowAlertDialog.reset();
            HSPUiLauncher.getInstance().closeAllView();
            idle();
            assertFalse(HSPInternalState.isLock());
        }
    }

    @Test
    public void webLoginLoadsThePageClearsCookiesAndSessionThenLogsInWithTheToken() {
        CyneBexLoginService.initialize(activity);
        // The cookie and an open session are set up first so the asserts below can show that
        // opening the web screen clears both.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "sid=1");
        Session.openActiveSession(activity, true, "facebook-id", null);
        ContentViewContainer web = open("auth.login", "weburl", "http://127.0.0.1/login.nhn");
        assertEquals("http://127.0.0.1/login.nhn", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        assertTrue(Session.getActiveSession().isClosed());

        pageHandsBack("web-login-token");
        assertTrue(HSPCore.getInstance().getMemberID().startsWith("toast-"));
        assertNull(top());

        open("auth.login", "weburl", "http://127.0.0.1/login.nhn");
        // An empty token ends in an alert titled "Error 16386" instead of a login.
        pageHandsBack("");
        assertEquals("Error 16386", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void webMappingMapsTheMemberWithTheToken() {
        CyneBexLoginService.initialize(activity);
        open("auth.mapping", "weburl", "http://127.0.0.1/login.nhn");
        pageHandsBack("toast-token");
        // Mapping with no member logged in fails with "Error 16387".
        assertEquals("no member yet", "Error 16387", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        HSPLoginService.guestLogin(IGNORE);
        // Closes whatever was left open, including the failed mapping screen, before mapping
        // again.
        HSPUiLauncher.getInstance().closeAllView();
        open("auth.mapping", "weburl", "http://127.0.0.1/login.nhn");
        pageHandsBack("toast-token");
        assertNull(top());

        HSPLoginService.guestLogin(IGNORE);
        // Passing `mappingOverwriteYN=Y` maps the same token again over the guest just logged in;
        // the screen must still close.
        open("auth.mapping", "weburl", "http://127.0.0.1/login.nhn", "mappingOverwriteYN", "Y");
        pageHandsBack("toast-token");
        assertNull("overwritten", top());
    }

    @Test
    public void redirectScreenLogsInOrMapsByLoginType() {
        OneBuildLoginService.initialize(activity);
        // Makes the token "taken" belong to this first member, so later redirects with the same
        // token either log into it or fail to map it.
        HSPLoginService.loginByOAuth("toast", com.hangame.hsp.auth.OAuthData.createGlobalGameGSquareOAuthData(
                "toast-id", null, "taken", null, 0, null), IGNORE);
        String owner = HSPCore.getInstance().getMemberID();
        // LoginType "1", null and an unknown "x" all log in; "2" fails and "3" maps, and in both
        // of those the guest stays logged in.
        String[][] cases = { { "1", "logs in" }, { null, "logs in" }, { "x", "logs in" }, { "2", "fails" }, { "3", "maps" } };
        for (String[] type : cases) {
            HSPLoginService.guestLogin(IGNORE);
            String guest = HSPCore.getInstance().getMemberID();
            HSPUiLauncher.getInstance().closeAllView();
            open("auth.login.webview", "weburl", "http://127.0.0.1/redirect", "LoginType", type[0]);
            pageHandsBack("taken");
            if (type[1].equals("logs in")) {
                assertEquals(owner, HSPCore.getInstance().getMemberID());
            } else {
                assertEquals(guest, HSPCore.getInstance().getMemberID());
                // For "maps" the screen closes (top is null); for "fails" it stays open.
                assertEquals(type[1].equals("maps"), top() == null);
            }
        }
    }
}
