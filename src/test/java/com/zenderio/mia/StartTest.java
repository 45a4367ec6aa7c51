/*
 * These tests cover the app's start under Robolectric: splash, login and the main menu, plus each
 * error dialog of the login and the expired session. host is built as a field, so each test
 * instance starts from the app's first screen, and @After closes it so its screens end. The login
 * tests wait for btLogin before typing, because it appears only after the splash. The token is
 * expired directly in the backend's State, so the next request must bring the login back.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Choreographer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenderio.mia.Application.AppClass;
import com.zenderio.mia.UI.Activity.ArticleActivity;
import com.zenderio.mia.UI.Fragments.MainMenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, login, the main menu; and the error paths of the login and the session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void loginReachesTheMainMenuWithTheServersCategories() {
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        // Prints the screen's texts to the test output to help when the assertions fail.
        System.out.println(host.screen());
        assertTrue(host.shows("Neuigkeiten"));
        assertTrue(host.shows("Telefonbuch"));
    }

    /** The menu closed again while it still slides in is closed. */
    @Test
    public void theMenuClosedWhileItOpensCloses() {
        host.logIn("DEMO", "anna1234");
        MainMenuFragment menu = host.activity().findViewById(R.id.mainMenu);
        View hamburger = host.find("ivHamburger");
        hamburger.performClick();
        // The second tap runs as a frame callback 100 ms in, while the menu is still sliding open,
        // and waitFor lets those frames run.
        Choreographer.getInstance().postFrameCallbackDelayed(frame -> hamburger.performClick(), 100); // tapped again while it slides in
        host.waitFor(1000);
        assertFalse(menu.isOpen());
    }

    @Test
    public void aWrongCompanyCodeShowsItsDialog() {
        host.waitUntil(() -> host.find("btLogin") != null);
        host.type("etFirstInput", "NOPE");
        host.click("btLogin");
        // Waits until a dialog is shown.
        host.waitUntil(() -> host.shows("[dialog]"));
        assertTrue(host.shows(host.activity().getString(R.string.alert_login_wrong_code_title)));
        // A wrong company code never shows the terms checkbox: it is either absent or hidden.
        assertTrue(host.find("cbTerms") == null || !host.find("cbTerms").isShown());
    }

    @Test
    public void aMissingLoginCodeShowsItsDialog() {
        host.waitUntil(() -> host.find("btLogin") != null);
        host.type("etFirstInput", "DEMO");
        host.click("btLogin");
        // A right company code brings up the terms and privacy checkboxes.
        host.waitUntil(() -> host.find("cbTerms") != null);
        host.click("cbTerms");
        host.click("cbPrivacy");
        ((TextView) host.find("etFirstInput")).onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done: Log in is not enabled
        // Lets the work started by the editor action run before the dialog is checked.
        host.settle();
        assertTrue(host.shows(host.activity().getString(R.string.alert_login_missing_title)));
    }

    @Test
    public void forgotLoginCodeSaysTheCompanyHandsThemOut() {
        host.waitUntil(() -> host.find("btLogin") != null);
        host.click("Forgot login code?");
        assertTrue(host.shows(host.activity().getString(R.string.alert_forgot_login_code_message)));
    }

    @Test
    public void anExpiredTokenBringsTheLoginBack() {
        host.logIn("DEMO", "anna1234");
        host.click("Neues Werk eröffnet"); // the main screen is stopped, then restarted: it hears the expiry again
        host.waitUntil(() -> host.activity() instanceof ArticleActivity);
        host.back();
        // The token is expired on the backend, so the next request, the search below, fails as
        // expired.
        Host.backend().state().expireToken(AppClass.config.getToken());
        host.click("ivSearch");
        host.type("editText1", "Sommer");
        // Either form of the login screen counts, with or without the terms checkbox.
        host.waitUntil(() -> host.find("cbTerms") != null || host.find("btLogin") != null);
        assertTrue(host.shows(host.activity().getString(R.string.alert_session_expired_message)));
        assertFalse(AppClass.config.isLoggedIn());
        host.click("OK");
        // After logout the chat button is gone.
        assertNull(host.find("bChat")); // nobody is signed in: no chat
    }
}
