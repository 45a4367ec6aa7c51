/*
 * Tests writing, editing and deleting comments on article 101, and who may comment, checking both
 * the screen through Host and the backend's stored comments through mine. openComments brings the
 * comment list into view. menuOf climbs from a comment's text to its row and taps that row's menu
 * button, and menu then picks an item from the popup.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.zenderio.mia.UI.Activity.ArticleActivity;
import com.zenderio.mia.UI.Activity.ArticleIntentActivity;
import com.zenderio.mia.UI.Elements.CommentViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.State;

/** Comments under an article: write, edit, delete; others' comments; who may comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** Opens the first home article and swipes up to its comments. */
    private static void openComments(Host host) {
        host.waitUntil(() -> host.shows("Neues Werk eröffnet"));
        host.click("Neues Werk eröffnet");
        host.waitUntil(() -> host.activity() instanceof ArticleActivity && host.find("tvLikes") != null);
        // Runs the article for 1.5 s before the swipes; each Host.scroll moves the content by 90%
        // of what is seen, so two swipes bring up the comments, including the known one.
        host.waitFor(1500);
        host.scroll("scroll", false);
        host.scroll("scroll", false);
        host.waitUntil(() -> host.shows("Gratuliere!"));
    }

    /** Opens the menu of the comment with this text. */
    private static void menuOf(Host host, String comment) {
        View v = host.find(comment);
        while (!(v instanceof CommentViewHolder)) v = (View) v.getParent();
        host.tap(v.findViewById(R.id.menuButton));
    }

    private static void menu(Host host, String comment, String item) {
        menuOf(host, comment);
        host.click(item);
    }

    private static long mine(String text) {
        // Counting rather than testing presence means an assertion of 1 also catches a duplicate
        // post.
        return Host.backend().state().comments("101").stream().filter(c -> c.userId().equals("u1") && c.body().equals(text)).count();
    }

    @Test
    public void aCommentIsWrittenEditedAndDeleted() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        openComments(host);
        // The backend is shared by every test in the class loader, so the nanoTime suffix keeps
        // older comments from matching; the quotes and the line break check that the body is
        // stored unchanged.
        String text = "Schön \"neu\"\nZweite Zeile " + System.nanoTime();
        host.type("etCommentInput", text);
        host.click("bSendComment");
        host.waitUntil(() -> host.shows(text));
        assertEquals(1, mine(text));
        assertEquals("", ((EditText) host.find("etCommentInput")).getText().toString());

        menu(host, text, "Edit");
        assertEquals(text, ((EditText) host.find("etCommentInput")).getText().toString());
        String edited = "Geändert " + System.nanoTime();
        host.type("etCommentInput", edited);
        host.click("bSendComment");
        host.waitUntil(() -> host.shows(edited));
        // An edit replaces the comment: the old text is gone, and exactly one stored comment has
        // the new one.
        assertFalse(host.shows(text));
        assertEquals(1, mine(edited));

        menu(host, edited, "Delete");
        host.click(host.activity().getString(R.string.button_delete));
        host.waitUntil(() -> !host.shows(edited));
        assertEquals(0, mine(edited));
    }

    @Test
    public void anotherUsersCommentOffersNoEditAndItsAuthorOpensReadOnly() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        openComments(host);
        menuOf(host, "Ben Huber");
        // Host.screen lists a popup's texts after a [popup] marker, so this checks that View
        // profile is the menu's only item.
        assertTrue(host.screen().endsWith("[popup]\nView profile\n")); // no Edit, no Delete
        host.back(); // closes the menu

        host.click("Ben Huber");
        host.waitUntil(() -> host.activity() instanceof ArticleIntentActivity);
        assertTrue(host.shows("Ben Huber"));
        assertTrue(host.shows("+43 732 1234 202"));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        openComments(host);
        host.click("bSendComment");
        host.waitFor(1000);
        // After a second of running, the backend call log may hold no POST ending in /comments.
        assertTrue(ShadowLog.getLogsForTag("BACKEND CALL").stream().noneMatch(l -> l.msg.contains("POST") && l.msg.endsWith("/comments")));
    }

    @Test
    public void anIncompleteProfileGetsTheDialogInsteadOfTheInput() {
        Host host = new Host();
        host.logIn("DEMO", "ben5678");
        openComments(host);
        assertFalse(host.find("etCommentInput").isEnabled());
        host.click("viewOverlay");
        assertTrue(host.shows(host.activity().getString(R.string.alert_commenting_disabled_title)));
        assertTrue(host.shows(host.activity().getString(R.string.alert_commenting_disabled_missing_department)));
        // createdAt is in seconds, so the clock is divided to match: at 5,000,000 ms the bound is
        // 4,940, which rejects any u2 comment from the last minute.
        for (State.Comment c : Host.backend().state().comments("101")) assertFalse(c.userId().equals("u2") && c.createdAt() > System.currentTimeMillis() / 1000.0 - 60);
    }
}
