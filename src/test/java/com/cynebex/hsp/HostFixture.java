/*
 * Base class for the login tests: setUpHost runs before each test and gives it a fresh signed
 * Activity registered as HSPCore's game activity, hsp.* system properties aimed at one shared
 * LoginServer, and reset static login state. The static helpers drive Robolectric's main looper
 * and read or dismiss the dialogs and the current screen, so subclasses can wait for work handed
 * to other threads and inspect what the login showed.
 */
package com.cynebex.hsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.cynebex.hsp.auth.login.LoginUtil;
import com.facebook.Session;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.core.HSPInternalState;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.HSPUiLauncher;

import java.util.function.BooleanSupplier;

import loginserver.LoginServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Plays the host for the tests: a game activity, the host's settings and the login server. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostFixture {
    /**
     * Shared by every test in the JVM: started by the first setUp and not stopped here.
     */
    private static LoginServer sServer;

    protected Activity activity;

    @Before
    public void setUpHost() throws Exception {
        if (sServer == null) {
            sServer = LoginServer.start();
        }
        for (String idp : new String[] { "facebook", "toast", "google" }) {
            System.setProperty("hsp.idp." + idp + ".id", idp + "-id");
            System.setProperty("hsp.idp." + idp + ".clientId", idp + "-client");
        }
        System.setProperty("hsp.toastLoginUrl", sServer.getBaseUrl());
        // The US URL gets its own us/ path so a test can tell which of the two URLs a login used.
        System.setProperty("hsp.toastLoginUrl_US", sServer.getBaseUrl() + "us/");
        System.setProperty("hsp.usBrand", "false");
        System.setProperty("hsp.buildType", "toast");
        // Theme properties are cleared so a theme set by an earlier test does not carry over.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("hsp.theme.")) {
                System.clearProperty(name);
            }
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HSPCore.getInstance().setGameActivity(activity);
        // an installed app is signed
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        // Static login state survives between tests, so each test starts with no Facebook session,
        // no login type, no reported result, no welcome login and the host unlocked.
        Session.setActiveSession(null);
        LoginUtil.mLoginTp = null;
        HSPSilosService.setLoginResult(null);
        HSPLoginService.setWelcomeLogin(false);
        HSPInternalState.unlock();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work handed to other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep plus an idle, about five seconds; the idle and check
        // after the loop let a condition met in the last round still pass.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The alert showing that was shown last, progress dialogs left out; null when none. */
    protected static AlertDialog alertShown() {
        AlertDialog alert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is left out explicitly; later matches
            // overwrite earlier ones, so the last shown alert wins.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                alert = (AlertDialog) dialog;
            }
        }
        return alert;
    }

    /** True while the host's login is processing or a progress dialog shows. */
    protected static boolean loginGoingOn() {
        // A showing progress dialog counts even when the service no longer reports processing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return LoginService.getLoginService().isLoginProcessing();
    }

    protected static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Idles so the dismiss callbacks run before the test goes on.
        idle();
    }

    protected static ContentViewContainer top() {
        return HSPUiLauncher.getInstance().getCurrentView();
    }

    protected static void click(View root, String tag) {
        // findViewWithTag gives null for an unknown tag, so a missing button fails with a
        // NullPointerException.
        root.findViewWithTag(tag).performClick();
        idle();
    }

    protected void install(String packageName) {
        // A bare PackageInfo is enough for the package to count as installed, as the Facebook and
        // Play services checks need.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
