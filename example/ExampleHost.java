/*
 * Runs one Robolectric test that acts as a game host end to end. It builds a GameActivity, signs
 * its package, registers it with HSPCore, starts a local LoginServer and points the hsp.* system
 * properties at it. The -Dedition property picks which edition's initialize runs and which login
 * call follows, and the main looper is then idled so the launched screen becomes current. The
 * current view's tree is printed through print and words, then the latest dialog's title if it
 * still shows, and the server is stopped last.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynebex.hsp.auth.login.CyneBexLoginService;
import com.cynebex.hsp.auth.login.OneBuildLoginService;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.HSPUiLauncher;

import loginserver.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host: builds the game activity, sets the host's settings, starts the plug-in of the
 * edition given by -Dedition (toast by default, or onebuild), asks it to log in and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The game activity, which hands its activity results to the host. */
    public static class GameActivity extends Activity {
        /**
         * Activity results reach the game activity first; passing them on to HSPUiLauncher lets a
         * screen that started an activity for result, such as a sign-in, see the answer.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            HSPUiLauncher.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Gives the package a signature, since code reading this package's signatures would
        // otherwise find none.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] { new Signature(new byte[] { 1 }) };
        // Must come before initialize, because login views take the window from the game activity
        // in their constructor.
        HSPCore.getInstance().setGameActivity(activity);

        LoginServer server = LoginServer.start();
        for (String idp : new String[] { "facebook", "toast", "google" }) {
            System.setProperty("hsp.idp." + idp + ".id", idp + "-app-id");
            System.setProperty("hsp.idp." + idp + ".clientId", idp + "-client-id");
        }
        // Both URLs point at the same local server, so the login goes there whatever hsp.usBrand
        // says.
        System.setProperty("hsp.toastLoginUrl", server.getBaseUrl());
        System.setProperty("hsp.toastLoginUrl_US", server.getBaseUrl());
        // Only the exact value onebuild selects the one-build edition; an absent or other value
        // gives toast.
        boolean oneBuild = "onebuild".equals(System.getProperty("edition"));
        System.setProperty("hsp.buildType", oneBuild ? "onebuild" : "toast");
        // Keeps an hsp.usBrand given on the command line and defaults it to false otherwise.
        System.setProperty("hsp.usBrand", System.getProperty("hsp.usBrand", "false"));

        HSPResult result;
        // One-build asks for the google provider directly, while toast calls login with true,
        // which LoginServiceTest shows opens the auth.welcome screen.
        if (oneBuild) {
            OneBuildLoginService.initialize(activity);
            result = LoginService.getLoginService().login(activity, "google");
        } else {
            CyneBexLoginService.initialize(activity);
            result = LoginService.getLoginService().login(activity, true);
        }
        // Login launches its screen through posted work, so the main looper is idled before the
        // current view is read.
        shadowOf(Looper.getMainLooper()).idle();

        ContentViewContainer screen = HSPUiLauncher.getInstance().getCurrentView();
        System.out.println("edition: " + (oneBuild ? "one-build" : "toast") + ", login answered: " + result);
        System.out.println("screen: " + screen.getUri().getName() + " (" + screen.getClass().getSimpleName() + ")");
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
        }
        server.stop();
    }

    /**
     * Walks the tree depth first, printing every clickable view that has a tag as a button, and
     * still descends into it, so nested tagged views print too.
     */
    private static void print(View view) {
        if (view.getTag() != null && view.isClickable()) {
            System.out.println("  button " + view.getTag() + ": " + words(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Returns a TextView's text, otherwise the texts of all descendants joined in child order with
     * no separator; a plain view with no children gives an empty string.
     */
    private static String words(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(words(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
