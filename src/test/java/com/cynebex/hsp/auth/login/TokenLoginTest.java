/*
 * Exercises LoginUtil's Facebook SDK login and its token-URL login after an edition's initialize.
 * facebookAnswers plays the Facebook activity's reply through the active Session, and answering
 * starts a private HttpServer with one fixed reply, so each test can steer the login into a
 * screen, an alert, a reported HSPSilosService result or a closed view. Tests switch hsp.buildType
 * to onebuild midway to compare the two editions, and tearDown restores the default locale and
 * stops the private server.
 */
package com.cynebex.hsp.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cynebex.hsp.HostFixture;
import com.cynebex.hsp.auth.login.view.ToastLoginWebView;
import com.facebook.Session;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** The Facebook SDK login and the token-URL login, after the edition's initialize. */
public class TokenLoginTest extends HostFixture {
    /**
     * Captured when the test instance is made, before the test changes the default locale, and
     * restored in tearDown.
     */
    private final Locale mLocale = Locale.getDefault();
    private HttpServer mServer;

    /**
     * Also called inside a test to stop one private server before answering starts the next.
     */
    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** A login server of the test's own that gives one answer. */
    private String answering(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port; the context on / answers every path with the
        // same status and body, and the returned URL carries the chosen port.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body's byte length is sent as the response length, so the client reads exactly
            // those bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/tokenLogin.nhn";
    }

    private String tokenUrl(String snsToken) {
        // Points at the shared LoginServer; the tests pass an empty token and expect its error.
        return System.getProperty("hsp.toastLoginUrl") + "tokenLogin.nhn?snsCd=facebook&snsToken=" + snsToken;
    }

    /** Answers the request that the Facebook session made last, as the game activity would hand it on. */
    private Intent facebookAnswers(int resultCode, Intent data) {
        // Takes the intent the session started for result, hands the answer to the session with
        // its default authorize code as the game activity would, and idles so the follow-up
        // request or screen is in place; the intent is returned so a test can read the scope asked
        // for.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Session.getActiveSession().onActivityResult(activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, resultCode, data);
        idle();
        return asked;
    }

    /**
     * The access token fb-token comes back in the token URL as snsToken.
     */
    private static final Intent TOKEN = new Intent().putExtra("access_token", "fb-token");

    private static AlertDialog alert() throws Exception {
        // The alert may follow an answer from another thread, so it is waited for before being
        // read.
        await(() -> alertShown() != null);
        return alertShown();
    }

    @Test
    public void facebookSdkLoginAsksPendingPermissionsThenOpensTheTokenUrl() {
        // Even with a Korean locale, hsp.usBrand true sends the login to the US URL with
        // agreeYn=Y.
        Locale.setDefault(Locale.KOREA);
        System.setProperty("hsp.usBrand", "true");
        CyneBexLoginService.initialize(activity);
        LoginUtil.addFBPublishPermissions(Arrays.asList("publish_actions"));
        LoginUtil.addFBReadPermissions(Arrays.asList("user_birthday"));
        LoginUtil.facebookSdkLogin(LoginUtil.LoginType.LOGIN);

        // Three requests follow in order: the base read permissions, then the pending publish
        // permission with the EVERYONE audience, then the pending read permission; each needs its
        // own answer before the next is made.
        assertEquals("email,user_friends,public_profile", facebookAnswers(Activity.RESULT_OK, TOKEN).getStringExtra("scope"));
        Intent publish = facebookAnswers(Activity.RESULT_OK, TOKEN);
        assertEquals("publish_actions", publish.getStringExtra("scope"));
        assertEquals("EVERYONE", publish.getStringExtra("default_audience"));
        assertEquals("user_birthday", facebookAnswers(Activity.RESULT_OK, TOKEN).getStringExtra("scope"));
        assertEquals("auth.login", top().getUri().getName());
        // The client ids come from the hsp.idp.facebook properties that HostFixture sets.
        assertEquals(System.getProperty("hsp.toastLoginUrl_US") + "tokenLogin.nhn?snsCd=facebook&clientId=facebook-client"
                + "&snsClientId=facebook-id&snsToken=fb-token&agreeYn=Y",
                top().getUri().getParameter("weburl"));
    }

    @Test
    public void facebookSdkMappingOpensAuthMappingWithTheOverwriteFlag() {
        Locale.setDefault(Locale.US);
        CyneBexLoginService.initialize(activity);
        for (LoginUtil.LoginType type : new LoginUtil.LoginType[] { LoginUtil.LoginType.MAPPING, LoginUtil.LoginType.OVERWRITE_MAPPING }) {
            // mLoginTp is reset each round because setUp clears it only once per test.
            LoginUtil.mLoginTp = null;
            LoginUtil.facebookSdkLogin(type);
            facebookAnswers(Activity.RESULT_OK, TOKEN);
            assertEquals("auth.mapping", top().getUri().getName());
            // MAPPING sends mappingOverwriteYN=N and OVERWRITE_MAPPING sends Y; with hsp.usBrand
            // false the base URL is used, with agreeYn=N and a JSON return type.
            assertEquals(type == LoginUtil.LoginType.MAPPING ? "N" : "Y", top().getUri().getParameter("mappingOverwriteYN"));
            assertTrue(top().getUri().getParameter("weburl").startsWith(System.getProperty("hsp.toastLoginUrl") + "tokenLogin.nhn"));
            assertTrue(top().getUri().getParameter("weburl").endsWith("&agreeYn=N&returnType=JSON"));
        }
    }

    @Test
    public void facebookSdkLoginOutsideToastBuildsLogsInThroughTheTokenUrl() throws Exception {
        System.setProperty("hsp.buildType", "onebuild");
        OneBuildLoginService.initialize(activity);
        String[] members = new String[2];
        // One-build opens no screen: the token URL is fetched directly and the test waits for the
        // welcome login. The member id is cleared before each round so the second id must come
        // from the server again, and both logins must give the same member.
        for (int i = 0; i < 2; i++) {
            HSPCore.getInstance().setMemberID(null);
            HSPLoginService.setWelcomeLogin(false);
            LoginUtil.facebookSdkLogin(LoginUtil.LoginType.LOGIN);
            facebookAnswers(Activity.RESULT_OK, TOKEN);
            await(HSPLoginService::isWelcomeLogin);
            members[i] = HSPCore.getInstance().getMemberID();
        }
        assertNotNull(members[0]);
        assertEquals("one IdP account, one member", members[0], members[1]);
    }

    @Test
    public void failedFacebookSdkLoginAlertsThenClosesTheViewExceptForAbortsAndOneBuild() throws Exception {
        CyneBexLoginService.initialize(activity);
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.hangame"));
        LoginUtil.facebookSdkLogin(LoginUtil.LoginType.LOGIN);
        // A cancelled Facebook activity shows no alert.
        facebookAnswers(Activity.RESULT_CANCELED, null);
        assertNull(alertShown());

        LoginUtil.facebookSdkLogin(LoginUtil.LoginType.LOGIN);
        // A result code of 1 with an error extra is a failure: the screen stays open until the
        // alert's positive button closes it.
        facebookAnswers(1, new Intent().putExtra("error", "denied"));
        assertNotNull(top());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(top());

        // In one-build the same failure closes the screen at once and shows no alert.
        System.setProperty("hsp.buildType", "onebuild");
        dismissDialogs();
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.hangame"));
        LoginUtil.facebookSdkLogin(LoginUtil.LoginType.LOGIN);
        facebookAnswers(1, new Intent().putExtra("error", "denied"));
        assertNull(top());
        assertNull(alertShown());
    }

    @Test
    public void redirectOpensTheWebScreenAndItsClosingReportsCancelByUserOnce() throws Exception {
        System.setProperty("hsp.buildType", "onebuild");
        OneBuildLoginService.initialize(activity);
        LoginUtil.mLoginTp = LoginUtil.LoginType.MAPPING;
        // The answer is wrapped in a cb(...) call; the redirect opens the web-view login screen at
        // redirectURL, with LoginType 2 for MAPPING.
        String url = answering(200, "cb({\"errorType\":\"REDIRECT\",\"redirectURL\":\"http://127.0.0.1/agree\"})");
        LoginUtil.loginByOAuthWithTokenUrl(url, LoginUtil.LoginType.MAPPING, new LoginUtil.FacebookCB());
        await(() -> top() instanceof ToastLoginWebView);
        assertEquals("http://127.0.0.1/agree", top().getUri().getParameter("weburl"));
        assertEquals("2", top().getUri().getParameter("LoginType"));

        // Closing the web screen reports result code 16389; launching and closing it again reports
        // nothing, so the report is made once.
        HSPUiLauncher.getInstance().closeCurrentView();
        idle();
        assertEquals(16389, HSPSilosService.getLoginResult().getCode());
        HSPSilosService.setLoginResult(null);
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.login.webview"));
        HSPUiLauncher.getInstance().closeCurrentView();
        idle();
        assertNull("reported once", HSPSilosService.getLoginResult());
    }

    @Test
    public void anotherErrorTypeAlertsThenLogsTheIdpOutAndReportsWrongToken() throws Exception {
        CyneBexLoginService.initialize(activity);
        // An open session lets the test check that the error logs the Facebook side out.
        Session.openActiveSession(activity, true, "facebook-id", null);
        LoginUtil.loginByOAuthWithTokenUrl(tokenUrl(""), LoginUtil.LoginType.LOGIN, new LoginUtil.FacebookCB());
        // In toast the error waits on the alert: only its positive button reports wrong OAuthToken
        // and closes the session.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("wrong OAuthToken", HSPSilosService.getLoginResult().getMessage());
        assertTrue(Session.getActiveSession().isClosed());

        System.setProperty("hsp.buildType", "onebuild");
        HSPSilosService.setLoginResult(null);
        dismissDialogs();
        LoginUtil.loginByOAuthWithTokenUrl(tokenUrl(""), LoginUtil.LoginType.LOGIN, new LoginUtil.FacebookCB());
        // In one-build the result is reported without an alert once the answer arrives from the
        // other thread.
        await(() -> HSPSilosService.getLoginResult() != null);
        assertNull("no alert in one-build", alertShown());
    }

    @Test
    public void unreadableAnswersReportTheirErrors() throws Exception {
        CyneBexLoginService.initialize(activity);
        // Three bad answers: truncated JSON and a body with no token both alert wrong OAuthToken,
        // while an HTTP 500 alerts with the title Error 4098. Between them tearDown stops the old
        // server and dismissDialogs clears the alert so alert waits for a fresh one.
        LoginUtil.loginByOAuthWithTokenUrl(answering(200, "{\"errorType\":"), LoginUtil.LoginType.LOGIN, new LoginUtil.FacebookCB());
        assertEquals("wrong OAuthToken", shadowOf(alert()).getMessage());
        tearDown();
        dismissDialogs();

        LoginUtil.loginByOAuthWithTokenUrl(answering(500, "{}"), LoginUtil.LoginType.LOGIN, new LoginUtil.FacebookCB());
        assertEquals("Error 4098", shadowOf(alert()).getTitle());
        tearDown();
        dismissDialogs();

        LoginUtil.loginByOAuthWithTokenUrl(answering(200, "no token here"), LoginUtil.LoginType.LOGIN, new LoginUtil.FacebookCB());
        assertEquals("wrong OAuthToken", shadowOf(alert()).getMessage());
    }

    @Test
    public void handleResultClosesViewsOrAlertsByCodeAndBuild() {
        CyneBexLoginService.initialize(activity);
        // These three codes close the screen without an alert; only code 0 also sets the welcome
        // login.
        int[] quiet = { 0, -2130706321, 1310831 };
        for (int code : quiet) {
            HSPLoginService.setWelcomeLogin(false);
            HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.hangame"));
            LoginUtil.handleResult(HSPResult.getResult("LOGINSERVICE", code, "x"));
            idle();
            assertNull(top());
            assertNull(alertShown());
            assertEquals(code == 0, HSPLoginService.isWelcomeLogin());
        }
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.hangame"));
        // Code 1 in toast keeps the screen until the alert's positive button is pressed.
        LoginUtil.handleResult(HSPResult.getResult("LOGINSERVICE", 1, "x"));
        idle();
        assertNotNull(top());
        alertShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(top());

        // In one-build code 1 closes the screen at once, shows no alert and ends the processing
        // state.
        System.setProperty("hsp.buildType", "onebuild");
        dismissDialogs();
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.hangame"));
        LoginUtil.handleResult(HSPResult.getResult("LOGINSERVICE", 1, "x"));
        idle();
        assertNull(top());
        assertNull(alertShown());
        assertFalse(com.hangame.hsp.auth.login.LoginService.getLoginService().isLoginProcessing());
    }
}
