/*
 * Checks the KR and US welcome screens that the host's hand-started login opens: their guest,
 * PAYCO, Facebook and play-guide buttons, the alert and terms popups, rotation, and theme items.
 * `startWelcome` sets the brand property, initializes, starts the login and returns the welcome
 * screen on top. Each test then clicks views by tag and follows the popup through
 * `PopupUtil.getCurrentView`, which always returns the popup shown last. Several tests call
 * `startWelcome` more than once or in a loop, starting a new welcome screen each time.
 */
package com.cynebex.hsp.auth.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynebex.hsp.HostFixture;
import com.cynebex.hsp.auth.login.CyneBexLoginService;
import com.facebook.Session;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.util.PopupUtil;
import com.hangame.hsp.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The welcome screens, opened by the host's login by hand after initialize. */
public class WelcomeTest extends HostFixture {

    private ContentViewContainer startWelcome(boolean us) {
        // The brand property is set before initialize; `true` gives a `ToastNewUsWelcomeView` and
        // `false` a `ToastNewWelcomeView`.
        System.setProperty("hsp.usBrand", String.valueOf(us));
        CyneBexLoginService.initialize(activity);
        // Passing true to `login` is what brings up the welcome screen here; the tests read it
        // straight off the top.
        LoginService.getLoginService().login(activity, true);
        idle();
        return top();
    }

    private static PopupWindow popup() {
        // Returns whichever popup is current, so tests keep the earlier instance to check that it
        // was hidden when the next one showed.
        return PopupUtil.getCurrentView();
    }

    @Test
    public void krGuestLoginGoesThroughTheAlertAndTheTermsOfUse() {
        ContentViewContainer welcome = startWelcome(false);
        assertTrue(welcome instanceof ToastNewWelcomeView);

        click(welcome, "hsp.auth.welcome.toast.guest.login.btn");
        // In KR the guest button does not log in; it shows an alert popup and a `popup_background`
        // view over the welcome layout.
        PopupWindow alert = popup();
        assertTrue(alert.isShowing());
        assertEquals(View.VISIBLE, welcome.findViewWithTag("popup_background").getVisibility());
        // Choosing guest login in the alert swaps it for the terms popup, and only its agree
        // button logs in.
        click(alert.getContentView(), "terms.guestlogin");
        PopupWindow terms = popup();
        assertFalse(alert.isShowing());
        assertTrue(terms.isShowing());
        assertNotNull(terms.getContentView().findViewWithTag("toast.new.agree"));

        click(terms.getContentView(), "toast.new.agree");
        assertFalse(terms.isShowing());
        assertTrue(HSPLoginService.isWelcomeLogin());
        assertNotNull(LoginService.getLoginService().getUserId());
        // After agreeing, the login is marked as a welcome login, a user ID exists, and the
        // welcome screen is closed too.
        assertNull("every view closed", top());
    }

    @Test
    public void usGuestLoginLogsInFromTheAlert() {
        ContentViewContainer welcome = startWelcome(true);
        assertTrue(welcome instanceof ToastNewUsWelcomeView);

        click(welcome, "hsp.auth.welcome.toast.guest.login.btn");
        // Unlike KR, the US alert's guest choice logs in without any terms popup.
        click(popup().getContentView(), "terms.guestlogin");
        assertTrue(HSPLoginService.isWelcomeLogin());
        assertNull(top());
    }

    @Test
    public void idLoginInTheAlertOnlyClosesIt() {
        // Runs both brands; each pass starts a new welcome screen, and "terms.idlogin" must just
        // close the alert and leave that screen on top without logging in.
        for (boolean us : new boolean[] { false, true }) {
            ContentViewContainer welcome = startWelcome(us);
            click(welcome, "hsp.auth.welcome.toast.guest.login.btn");
            PopupWindow alert = popup();
            click(alert.getContentView(), "terms.idlogin");
            assertFalse(alert.isShowing());
            assertSame(welcome, top());
            assertFalse(HSPLoginService.isWelcomeLogin());
        }
    }

    @Test
    public void termsLinksOpenTheirScreenAndReopenThePopupWhenItCloses() {
        String[][] links = { { "toast.new.show.tems.text", "supports.terms.hangame" },
                { "toast.new.show.personalinfo.collection", "supports.terms.personal.collection" } };
        for (String[] link : links) {
            ContentViewContainer welcome = startWelcome(false);
            click(welcome, "hsp.auth.welcome.toast.guest.login.btn");
            click(popup().getContentView(), "terms.guestlogin");
            PopupWindow terms = popup();

            // A terms link hides the popup while its screen is on top.
            click(terms.getContentView(), link[0]);
            assertFalse(terms.isShowing());
            assertEquals(link[1], top().getUri().getName());

            // Closing the terms screen shows the same popup instance again.
            HSPUiLauncher.getInstance().closeCurrentView();
            idle();
            assertTrue(terms.isShowing());
            // Dismissing it here means the next pass does not start with this popup still showing.
            terms.dismiss();
        }
    }

    @Test
    public void paycoButtonAndPlayGuideOpenTheNeidPages() {
        // The PAYCO button and the play guide share this base URL, which is built on
        // `hsp.toastLoginUrl` with snsCd=neid.
        String base = System.getProperty("hsp.toastLoginUrl") + "login.nhn?snsCd=neid&clientId=toast-client";
        click(startWelcome(false), "hsp.auth.welcome.toast.payco.login.btn");
        assertTrue(top() instanceof ToastNewLoginWebView);
        assertEquals(base, top().getUri().getParameter("weburl"));
        // The PAYCO screen also names "neid" as its OAuth provider.
        assertEquals("neid", top().getUri().getParameter("oAuthProviderName"));

        // A new welcome screen is started because the PAYCO web screen is now on top; the play
        // guide adds the app-join query to the same base.
        click(startWelcome(false), "hsp.toast.auth.welcome.playguide.description");
        assertEquals(base + "&clientType=OAUTH&svcUrl=&viewType=app_join", top().getUri().getParameter("weburl"));
    }

    @Test
    public void facebookButtonWithoutTheAppOpensTheFacebookLoginPage() {
        // Without the Facebook app, the button opens the web page directly rather than starting an
        // activity.
        click(startWelcome(false), "hsp.auth.welcome.toast.facebook.login.btn");
        assertTrue(top() instanceof ToastNewLoginWebView);
        assertEquals(System.getProperty("hsp.toastLoginUrl") + "login.nhn?snsCd=facebook&clientId=toast-client",
                top().getUri().getParameter("weburl"));
    }

    @Test
    public void facebookButtonWithTheAppBuildsTheTokenLoginUrlOfTheBrand() {
        install("com.facebook.katana");
        // Each row gives brand, button tag and URL property: KR uses the toast Facebook button and
        // `hsp.toastLoginUrl`, US its own button and `hsp.toastLoginUrl_US`.
        String[][] brands = { { "false", "hsp.auth.welcome.toast.facebook.login.btn", "hsp.toastLoginUrl" },
                { "true", "hsp.auth.welcome.facebook.login.btn", "hsp.toastLoginUrl_US" } };
        for (String[] brand : brands) {
            click(startWelcome(Boolean.parseBoolean(brand[0])), brand[1]);
            Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.facebook.katana", login.getComponent().getPackageName());

            HSPUiLauncher.getInstance().onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK,
                    new Intent().putExtra("access_token", "fb token"));
            idle();
            assertTrue(top() instanceof ToastNewLoginWebView);
            // The token "fb token" appears form-encoded as "fb+token", the space turned into a
            // plus.
            assertEquals(System.getProperty(brand[2]) + "tokenLogin.nhn?snsCd=facebook&clientId=facebook-client"
                    + "&snsClientId=facebook-id&snsToken=fb+token",
                    top().getUri().getParameter("weburl"));
            // The token web screen opens with its top bar hidden.
            assertEquals("false", top().getUri().getParameter("_topbarShow"));
            // The raw, unencoded token is also saved in preferences under this key.
            assertEquals("fb token", PreferenceUtil.getPreferences().getString("silos.login.facebook.accesstoken", null));
        }
    }

    @Test
    public void failedFacebookSessionAlertsUnlessTheLoginAttemptWasAborted() {
        install("com.facebook.katana");
        for (boolean us : new boolean[] { false, true }) {
            ContentViewContainer welcome = startWelcome(us);
            click(welcome, us ? "hsp.auth.welcome.facebook.login.btn" : "hsp.auth.welcome.toast.facebook.login.btn");
            HSPUiLauncher.getInstance().onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE,
                    Activity.RESULT_CANCELED, null);
            idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // Clicking again after the cancel starts a new Facebook attempt, because the cancelled
            // one showed no alert and left the welcome screen open.
            click(welcome, us ? "hsp.auth.welcome.facebook.login.btn" : "hsp.auth.welcome.toast.facebook.login.btn");
            HSPUiLauncher.getInstance().onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, 1,
                    new Intent().putExtra("error", "network down"));
            idle();
            assertEquals("Facebook login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            // The failure alert shows over the welcome screen, which stays on top.
            assertSame(welcome, top());
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void rotationSwapsTheLayoutsAndCarriesTheOpenPopup() {
        ToastNewWelcomeView welcome = (ToastNewWelcomeView) startWelcome(false);
        View port = welcome.getChildAt(0);
        click(welcome, "hsp.auth.welcome.toast.guest.login.btn");

        // Rotation values 2 and 1 match Android's landscape and portrait orientation constants;
        // rotating to landscape puts a different layout in as the first child.
        welcome.onRotate(2);
        View land = welcome.getChildAt(0);
        assertFalse(port == land);
        assertTrue(popup().isShowing());
        // The open popup survives the rotation, and its background dimming moves to the new layout
        // and is hidden on the old one.
        assertEquals(View.VISIBLE, land.findViewWithTag("popup_background").getVisibility());
        assertEquals(View.GONE, port.findViewWithTag("popup_background").getVisibility());

        welcome.onRotate(1);
        // Returning to portrait brings back the same view instance, so each layout is built once
        // and kept.
        assertSame(port, welcome.getChildAt(0));
        assertTrue(popup().isShowing());
    }

    @Test
    public void themeItemsSetTheBackgroundsAndThePlayGuideColour() {
        // Theme items are read from "hsp.theme."-prefixed properties: a drawable name for the
        // portrait background and a colour string for the play guide.
        System.setProperty("hsp.theme.TOAST_WELCOME_VIEW_BACKGROUND_IMAGE_PORT", "hsp_btn_bg");
        System.setProperty("hsp.theme.TOAST_WELCOME_VIEW_PLAYGUIDE_TEXT_COLOR", "#FF0000");
        ContentViewContainer welcome = startWelcome(false);
        assertTrue(((ImageView) welcome.findViewWithTag("hsp.auth.welcome.bg")).getDrawable() instanceof StateListDrawable);
        // "#FF0000" parses to `Color.RED`.
        assertEquals(Color.RED, ((TextView) welcome.findViewWithTag("hsp.toast.auth.welcome.playguide.description")).getCurrentTextColor());
        ((ToastNewWelcomeView) welcome).onRotate(2);
        // Only the portrait background was themed, so landscape keeps the layout's own
        // `GradientDrawable`.
        assertTrue("unset item keeps the layout's", ((ImageView) welcome.findViewWithTag("hsp.auth.welcome.bg")).getDrawable() instanceof GradientDrawable);

        // The US screen reads its own item key, so this landscape item only affects
        // `ToastNewUsWelcomeView`.
        System.setProperty("hsp.theme.TOAST_NEW_US_WELCOME_VIEW_BACKGROUND_IMAGE_LAND", "hsp_btn_bg");
        ToastNewUsWelcomeView us = (ToastNewUsWelcomeView) startWelcome(true);
        us.onRotate(2);
        assertTrue(((ImageView) us.findViewWithTag("hsp.auth.welcome.bg")).getDrawable() instanceof StateListDrawable);
    }
}
