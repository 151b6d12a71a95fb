/*
 * Drives the one-build Google flow. startOneBuild initializes one-build and logs out, signIn plays
 * the GoogleLoginActivity that the Google screen starts and answers its account chooser, and the
 * tests then read the reported HSPSilosService result, the member id and the current screen. It
 * also checks how resume and the sign-in activity's result codes map to errors, and that
 * HSPGoogle's games calls act only once the helper's client is connected.
 */
package com.cynebex.hsp.auth.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cynebex.hsp.HostFixture;
import com.cynebex.hsp.auth.login.GoogleLoginActivity;
import com.cynebex.hsp.auth.login.OneBuildLoginService;
import com.cynebex.hsp.google.HSPGoogle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Google login and mapping from the one-build start, and the games calls. */
public class GoogleTest extends HostFixture {
    /**
     * Read after logout in startOneBuild, since logout replaces the helper.
     */
    private GameHelper helper;

    @Before
    public void startOneBuild() {
        // Runs after HostFixture's setUpHost, which JUnit calls first, so it overrides the toast
        // build type set there.
        System.setProperty("hsp.buildType", "onebuild");
        OneBuildLoginService.initialize(activity);
        LoginService.getLoginService().logout();
        helper = OneBuildLoginService.getGameHelper();
    }

    /** Runs the sign-in activity that the Google screen started, the chooser answering with resultCode. */
    private GoogleLoginActivity signIn(int resultCode) {
        // Idles so the screen has started the sign-in activity; that activity is then built from
        // the same intent and its chooser answered with an account name.
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        GoogleLoginActivity signIn = Robolectric.buildActivity(GoogleLoginActivity.class, started.intent).setup().get();
        Intent chooser = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).receiveResult(chooser, resultCode, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "a@example.com"));
        return signIn;
    }

    /**
     * Fails with a NullPointerException when no result was reported.
     */
    private static String reported() {
        return HSPSilosService.getLoginResult().getMessage();
    }

    @Test
    public void googleLoginSignsInAndLogsInWithTheGoogleToken() throws Exception {
        // Play services must count as installed; without it the screen alerts instead, as the
        // resume test shows.
        install("com.google.android.gms");
        LoginService.getLoginService().login(activity, "google");
        idle();
        assertTrue(top() instanceof GoogleLoginView);
        GoogleLoginActivity signIn = signIn(Activity.RESULT_OK);
        await(signIn::isFinishing);
        // The sign-in activity finishes with result code 100, which the result-code test treats as
        // a success with no error.
        assertEquals(100, shadowOf(signIn).getResultCode());
        assertTrue(helper.isSignedIn());
        // Success stores the Google access token, gives a member id starting with toast-, marks
        // the welcome login, reports success and closes the screen.
        assertNotNull(PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken", null));
        assertTrue(HSPCore.getInstance().getMemberID().startsWith("toast-"));
        assertTrue(HSPLoginService.isWelcomeLogin());
        assertTrue(HSPSilosService.getLoginResult().isSuccess());
        assertNull(top());

        // With the helper already signed in, the second sign-in activity finishes without an
        // answered chooser and the member id is set again.
        HSPCore.getInstance().setMemberID(null);
        LoginService.getLoginService().login(activity, "google");
        idle();
        GoogleLoginActivity again = Robolectric.buildActivity(GoogleLoginActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        await(again::isFinishing);
        assertTrue("signed in already", HSPCore.getInstance().getMemberID().startsWith("toast-"));
    }

    @Test
    public void googleMappingMapsTheLoggedInMember() throws Exception {
        install("com.google.android.gms");
        // A guest member is logged in first; mapping keeps its member id rather than making a new
        // one.
        HSPLoginService.guestLogin((context, result, data) -> { });
        String guest = HSPCore.getInstance().getMemberID();
        HSPUiUri uri = HSPUiFactory.getUiUri("auth.mapping.google");
        uri.setParameter("mappingOverwriteYN", "N");
        HSPUiLauncher.getInstance().launch(uri);
        GoogleLoginActivity signIn = signIn(Activity.RESULT_OK);
        await(signIn::isFinishing);
        assertEquals(100, shadowOf(signIn).getResultCode());
        assertEquals(guest, HSPCore.getInstance().getMemberID());
        assertNull(top());
    }

    @Test
    public void cancelledSignInEndsWithGoogleLoginError() {
        install("com.google.android.gms");
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.login.google"));
        GoogleLoginActivity signIn = signIn(Activity.RESULT_CANCELED);
        assertTrue(signIn.isFinishing());
        assertTrue(helper.isSignInCancelled());
        // Passes the sign-in result on with request code 1001 as the game activity would.
        HSPUiLauncher.getInstance().onActivityResult(1001, shadowOf(signIn).getResultCode(), null);
        idle();
        assertEquals("ERROR_GOOGLE_LOGIN", reported());
        assertNull(top());
    }

    @Test
    public void resumeReportsMissingPlayServicesCancelledSignInAndFailedConnection() {
        // Play services is not installed yet, so login shows an alert; cancelling it reports
        // ERROR_GOOGLE_PLAY_SERVICE, closes the screen and ends the login.
        LoginService.getLoginService().login(activity, "google");
        idle();
        alertShown().cancel();
        idle();
        assertEquals("ERROR_GOOGLE_PLAY_SERVICE", reported());
        assertNull(top());
        assertFalse(loginGoingOn());

        install("com.google.android.gms");
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.login.google"));
        idle();
        GoogleLoginView view = (GoogleLoginView) top();
        // On resume a cancelled sign-in reports ERROR_GOOGLE_PERMISSION and clears the flag, and a
        // stored connection result reports ERROR_GOOGLE_CONNECTION and is cleared, so each is
        // reported once.
        helper.setSignInCancelled(true);
        view.onResume();
        idle();
        assertEquals("ERROR_GOOGLE_PERMISSION", reported());
        assertFalse(helper.isSignInCancelled());

        helper.setConnectionResult(new ConnectionResult(7));
        view.onResume();
        idle();
        assertEquals("ERROR_GOOGLE_CONNECTION", reported());
        assertNull(helper.getConnectionResult());
    }

    @Test
    public void signInActivityResultCodesReportTheirErrors() {
        // Codes 100 to 500 map to errors[code / 100 - 1]; for example 200 gives index 1,
        // ERROR_TOKEN_AUTH. A null entry, for 100 and 400, reports nothing and leaves the screen
        // and the login going; only 200 and 300 sign the helper out.
        String[] errors = { null, "ERROR_TOKEN_AUTH", "ERROR_GOOGLE_LOGIN", null, "ERROR_GOOGLE_PERMISSION" };
        for (int code = 100; code <= 500; code += 100) {
            HSPSilosService.setLoginResult(null);
            // Reconnects each round because earlier rounds may have signed the helper out;
            // closeAllView below clears the screen for the next round.
            helper.getApiClient().connect("a@example.com");
            LoginService.getLoginService().login(activity, "google");
            idle();
            HSPUiLauncher.getInstance().onActivityResult(1001, code, null);
            idle();
            String error = errors[code / 100 - 1];
            assertEquals(String.valueOf(code), error, HSPSilosService.getLoginResult() == null ? null : reported());
            assertEquals(error == null, top() != null);
            assertEquals("login ended", error == null, loginGoingOn());
            assertEquals("signed out", code == 200 || code == 300, !helper.isSignedIn());
            HSPUiLauncher.getInstance().closeAllView();
            idle();
        }
    }

    @Test
    public void gamesCallsReachTheGamesServiceOnlyWhenSignedIn() {
        // Before the client connects these calls start no activity and leave no requests.
        HSPGoogle.showAllLeaderBoards();
        HSPGoogle.submitScore("board", 10);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(HSPGoogle.getRequests());

        GoogleApiClient client = helper.getApiClient();
        client.connect("a@example.com");
        HSPGoogle.showAllLeaderBoards();
        HSPGoogle.showLeaderBoards("board");
        HSPGoogle.showAchievements();
        HSPGoogle.sendRequests(HSPGoogle.GAME_REQUESTS_TYPE_GIFT, new byte[] { 1 }, -1, null, "gift");
        HSPGoogle.receiveRequests();
        // Started intents are read newest first, so this list runs opposite to the calls above;
        // each entry is the action with its first 29 characters dropped, then the request code.
        String[] shown = { "SHOW_REQUEST_INBOX:1", "SEND_REQUEST:2", "SHOW_ACHIEVEMENTS:9002",
                "SHOW_LEADERBOARD:9002", "SHOW_LEADERBOARDS:9002" };
        for (String screen : shown) {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(screen, started.intent.getAction().substring(29) + ":" + started.requestCode);
        }
        HSPGoogle.submitScore("board", 10);
        HSPGoogle.unlockAchievement("first");
        HSPGoogle.incrementAchievement("steps", 2);
        // Increments add up: 2 then 3 give 5 steps.
        HSPGoogle.incrementAchievement("steps", 3);
        assertEquals(Long.valueOf(10), Games.Leaderboards.getScore(client, "board"));
        assertTrue(Games.Achievements.isUnlocked(client, "first"));
        assertEquals(5, Games.Achievements.getSteps(client, "steps"));
        assertNotNull(HSPGoogle.getRequests());
    }
}
