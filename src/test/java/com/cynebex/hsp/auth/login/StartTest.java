/*
 * Verifies what each edition's initialize sets up. open launches a screen by name, asserts its
 * exact view class and checks that the named URI parameters default to false, and the tests run it
 * over each edition's screens. They also check the installed LoginService type, the contacts
 * wrapper, and, for one-build, that the Google helper exists once the main looper has run.
 */
package com.cynebex.hsp.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cynebex.hsp.HostFixture;
import com.cynebex.hsp.auth.login.view.FacebookLoginView;
import com.cynebex.hsp.auth.login.view.FacebookMappingView;
import com.cynebex.hsp.auth.login.view.GoogleLoginView;
import com.cynebex.hsp.auth.login.view.ToastLoginWebView;
import com.cynebex.hsp.auth.login.view.ToastNewLoginWebView;
import com.cynebex.hsp.auth.login.view.ToastNewMappingWebView;
import com.cynebex.hsp.auth.login.view.ToastNewUsWelcomeView;
import com.cynebex.hsp.auth.login.view.ToastNewWelcomeView;
import com.cynebex.hsp.util.contact.impl.ContactsWrapperUpperEclair;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.util.contact.ContactsWrapper;

import java.lang.reflect.Field;

import org.junit.Test;

/** Each edition's initialize registers its screens and installs its login service. */
public class StartTest extends HostFixture {

    private ContentViewContainer open(String name, Class<?> viewClass, String... defaults) {
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri(name));
        idle();
        ContentViewContainer view = top();
        // assertSame on the classes demands the exact class, not a subclass, with the screen name
        // as the failure message.
        assertSame(name, viewClass, view.getClass());
        for (String parameter : defaults) {
            assertEquals(name + " " + parameter, "false", view.getUri().getParameter(parameter));
        }
        return view;
    }

    @Test
    public void toastEditionRegistersItsScreensAndService() {
        // Installed before initialize; the screens checked below include the Facebook ones.
        install("com.facebook.katana");
        CyneBexLoginService.initialize(activity);

        open("auth.welcome", ToastNewWelcomeView.class, "_topbarShow", "_gnbShow");
        open("auth.login", ToastNewLoginWebView.class, "_gnbShow", "_history");
        open("auth.login.facebook", FacebookLoginView.class, "_gnbShow", "_history");
        open("auth.mapping", ToastNewMappingWebView.class, "_gnbShow", "_history");
        open("auth.mapping.facebook", FacebookMappingView.class, "_gnbShow", "_history");
        assertTrue(ContactsWrapper.getImpl() instanceof ContactsWrapperUpperEclair);
        assertTrue(LoginService.getLoginService() instanceof CyneBexLoginService);

        // Re-running initialize after setting hsp.usBrand to true swaps auth.welcome for the US
        // view, so the property is read on each initialize.
        System.setProperty("hsp.usBrand", "true");
        CyneBexLoginService.initialize(activity);
        open("auth.welcome", ToastNewUsWelcomeView.class, "_topbarShow", "_gnbShow");
    }

    @Test
    public void oneBuildEditionRegistersItsScreensAndMakesTheHelperOnTheMainLooper() throws Exception {
        System.setProperty("hsp.buildType", "onebuild");
        install("com.facebook.katana");
        // The helper field is static and may hold a helper from an earlier test; clearing it by
        // reflection lets the test see initialize make a new one.
        Field helper = OneBuildLoginService.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(null, null);

        OneBuildLoginService.initialize(activity);
        assertTrue(OneBuildLoginService.isGoogleSupport());
        assertTrue(LoginService.getLoginService() instanceof OneBuildLoginService);
        // Idling runs the work initialize posted to the main looper, which makes the helper.
        idle();
        assertNotNull("GameHelper made on the main looper", helper.get(null));

        // In one-build the Facebook and web-view login screens also default _topbarShow to false,
        // which is not checked for the Google screens.
        open("auth.login.facebook", FacebookLoginView.class, "_gnbShow", "_history", "_topbarShow");
        open("auth.login.webview", ToastLoginWebView.class, "_gnbShow", "_history", "_topbarShow");
        open("auth.login.google", GoogleLoginView.class, "_gnbShow", "_history");
        open("auth.mapping.google", GoogleLoginView.class, "_gnbShow", "_history");
        assertFalse(HSPUiFactory.isRegistered("auth.welcome.none"));
    }
}
