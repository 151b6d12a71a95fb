/*
 * Checks the login service each edition installs: welcome and provider logins open the expected
 * screens, appLogin is refused, getUserId follows a guest login, and logout closes the Facebook
 * session. The one-build case also checks what logout does to the Google helper.
 */
package com.cynebex.hsp.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.cynebex.hsp.HostFixture;
import com.cynebex.hsp.auth.login.view.GoogleLoginView;
import com.facebook.Session;
import com.google.example.games.basegameutils.GameHelper;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.LoginService;

import org.junit.Test;

/** The installed login service's calls, after each edition's initialize. */
public class LoginServiceTest extends HostFixture {

    private void assertCommonCalls(String byProvider, String screen) {
        LoginService service = LoginService.getLoginService();
        service.login(activity, true);
        idle();
        assertEquals("auth.welcome", top().getUri().getName());
        service.login(activity, byProvider);
        idle();
        assertEquals(screen, top().getUri().getName());
        try {
            // AssertionError is not a RuntimeException, so if appLogin returns normally it escapes
            // the catch and fails the test.
            service.appLogin(activity, LoginService.HSPAuthType.GUEST, null);
            throw new AssertionError("appLogin is not supported");
        } catch (RuntimeException e) {
            assertEquals("Not Supported Method: appLogin", e.getMessage());
        }
        // A guest login sets HSPCore's member id, which getUserId must then return.
        HSPLoginService.guestLogin((context, result, data) -> { });
        assertEquals(HSPCore.getInstance().getMemberID(), service.getUserId());

        Session.openActiveSession(activity, true, "facebook-id", null);
        assertTrue(service.logout().isSuccess());
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void toastEditionService() {
        CyneBexLoginService.initialize(activity);
        assertCommonCalls("neid", "auth.login");
        assertTrue(top().getUri().getParameter("weburl").contains("login.nhn?snsCd=neid"));
    }

    @Test
    public void oneBuildServiceAlsoSignsGoogleOutOnLogout() {
        OneBuildLoginService.initialize(activity);
        idle();
        // The helper is connected and welcome login set beforehand so logout's effects show: the
        // helper signed out and replaced by a new one, and the welcome flag cleared.
        GameHelper helper = OneBuildLoginService.getGameHelper();
        helper.getApiClient().connect("a@example.com");
        HSPLoginService.setWelcomeLogin(true);

        assertCommonCalls("google", "auth.login.google");
        assertTrue(top() instanceof GoogleLoginView);
        assertFalse(helper.isSignedIn());
        assertNotSame("helper dropped", helper, OneBuildLoginService.getGameHelper());
        assertFalse(HSPLoginService.isWelcomeLogin());
    }
}
