/*
 * These tests cover the toolbar search and the form for suggesting an article, driven through Host
 * and checked against the suggestions that the backend's State recorded. host is a field so that
 * the @After method can close the screens of whichever test ran. The suggestion tests count the
 * backend's suggestions before sending and compare afterwards, so suggestions from earlier tests
 * don't affect the result. One test holds the backend state's lock so that a push can replace the
 * form before the server answers.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderio.mia.UI.Activity.ArticleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.State;

/** Search from the toolbar, and suggesting an article. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSubmitTest {

    private Host host;

    /** Ends this test's screens while its looper still runs them. */
    @After
    public void close() {
        // JUnit makes a new instance for each test, so host is null if the test failed before
        // assigning it.
        if (host != null) host.close();
    }

    @Test
    public void searchListsTheMatchesAndAResultOpensItsArticle() {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivSearch");
        host.type("editText1", "feierlich");
        // Results arrive asynchronously, so the wait needs both the list and at least one row laid
        // out in it.
        host.waitUntil(() -> host.find("rvSearch") != null && ((RecyclerView) host.find("rvSearch")).getChildCount() > 0);
        assertTrue(host.shows("Werk Nord feierlich"));
        RecyclerView results = (RecyclerView) host.find("rvSearch");
        // Exactly one item matches the term.
        assertEquals(1, results.getAdapter().getItemCount());
        // The row is tapped as a view, not clicked by its text.
        host.tap(results.getChildAt(0));
        host.waitUntil(() -> host.activity() instanceof ArticleActivity && host.shows("Neues Werk eröffnet"));
    }

    @Test
    public void aTermBelowTheMinimumLengthDoesNotSearch() {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivSearch");
        // The first term fills the list, so the later checks show that a one-letter term clears it
        // rather than never having shown it.
        host.type("editText1", "Werk");
        host.waitUntil(() -> host.find("rvSearch") != null);
        host.type("editText1", "W");
        host.waitFor(1500);
        // After the one-letter term, no list, empty state or progress is shown, so no search was
        // started.
        assertNull(host.find("rvSearch"));
        assertNull(host.find("emptyState"));
        assertNull(host.find("progressHolder"));
    }

    @Test
    public void aSuggestionWithAPickedAndCroppedImageIsSentAndTheFormClears() throws Exception {
        host = new Host();
        host.logIn("DEMO", "ben5678");
        host.click("ivHamburger");
        host.click("itemStory");
        host.type("etTitle", "Mehr Fahrradständer");
        host.type("etText", "Beim Werk Nord fehlen Abstellplätze für Räder.");
        host.click("tvDepartment");
        host.click("Produktion");
        host.click("btSelectImage");
        // choose answers the image picker with a test picture, cropDone finishes cropping, and
        // rlImageParent appears once the cropped image is attached to the form.
        host.choose(Host.picture());
        host.cropDone();
        host.waitUntil(() -> host.find("rlImageParent") != null);
        int before = Host.backend().state().suggestions().size();
        host.click("btSubmitArticle");
        host.waitUntil(() -> host.shows(host.activity().getString(R.string.alert_submit_article_message)));
        List<State.Suggestion> suggestions = Host.backend().state().suggestions();
        assertEquals(before + 1, suggestions.size());
        // The newest suggestion is the last one in the list.
        State.Suggestion sent = suggestions.get(suggestions.size() - 1);
        assertEquals("u2", sent.userId());
        assertEquals("Mehr Fahrradständer", sent.title());
        assertEquals("Ben", sent.firstName());
        // The department picked by its name is sent as its id.
        assertEquals("2", sent.departmentId());
        assertNotNull(sent.imageUrlPath());
        // After OK the form is cleared: the title is empty and the image is gone.
        host.click("OK");
        host.waitFor(500);
        assertEquals("", ((EditText) host.find("etTitle")).getText().toString());
        assertNull(host.find("rlImageParent"));
    }

    @Test
    public void aSuggestionAnsweredAfterAPushOpenedAnotherScreenIsSentAndNothingCrashes() throws Exception {
        host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("ivHamburger");
        host.click("itemStory");
        host.type("etTitle", "Mehr Parkplätze");
        host.type("etText", "Beim Werk Nord fehlen Plätze.");
        int before = Host.backend().state().suggestions().size();
        synchronized (Host.backend().state()) { // the server answers only once the survey has replaced the form
            host.click("btSubmitArticle");
            host.push("survey", "201", "602");
            // The wait runs inside the lock, so the form has left the screen before the backend
            // can record the suggestion.
            host.waitUntil(() -> host.find("btSubmitArticle") == null);
        }
        // Once the lock is released the suggestion is recorded, and the survey that the push
        // opened is still in front.
        host.waitUntil(() -> Host.backend().state().suggestions().size() == before + 1 && host.shows("Kantinen-Umfrage"));
        host.waitFor(500);
        // Half a second later the survey still shows, so the late answer to the form neither
        // replaced it nor broke the app.
        assertTrue(host.shows("Ihre Meinung zählt"));
    }

    @Test
    public void aFormWithoutItsTextOrDepartmentIsNotSentAndSaysSo() {
        host = new Host();
        host.logIn("DEMO", "ben5678");
        host.click("ivHamburger");
        host.click("itemStory");
        int before = Host.backend().state().suggestions().size();
        host.type("etTitle", "Nur ein Titel");
        // The first attempt has only a title; the second has a title and text but no department,
        // and each shows the missing-info alert.
        host.click("btSubmitArticle");
        assertTrue(host.shows(host.activity().getString(R.string.writeArticle_error_missingInfo_message)));
        host.click("OK");
        host.type("etText", "Und ein Text, aber keine Abteilung.");
        host.click("btSubmitArticle");
        assertTrue(host.shows(host.activity().getString(R.string.writeArticle_error_missingInfo_message)));
        host.waitFor(500);
        // Neither attempt reached the backend.
        assertEquals(before, Host.backend().state().suggestions().size());
    }
}
