package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.zenderio.mia.UI.Activity.ArticleActivity;
import com.zenderio.mia.UI.Activity.ArticleIntentActivity;
import com.zenderio.mia.UI.Elements.CommentViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import backend.State;

/** Comments under an article: write, edit, delete; others' comments; who may comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** Opens the first home article and scrolls to its comments, as a swipe up would. */
    private static void openComments(Host host) {
        host.waitUntil(() -> host.shows("Neues Werk eröffnet"));
        host.click("Neues Werk eröffnet");
        host.waitUntil(() -> host.activity() instanceof ArticleActivity && host.shows("Gratuliere!"));
        host.waitFor(1500);
        ((AppBarLayout) host.find("appBarLayout")).setExpanded(false, false);
        host.settle();
        host.find("scroll").scrollTo(0, 100000);
        host.settle();
    }

    private static CommentViewHolder row(Host host, String text) {
        View v = host.find(text);
        while (!(v instanceof CommentViewHolder)) v = (View) v.getParent();
        return (CommentViewHolder) v;
    }

    /** The shown item of the comment's popup menu with this text, or null. */
    private static TextView popupItem(String text) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            TextView found = textIn(root, text);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView textIn(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = textIn(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void menu(Host host, String comment, String item) {
        row(host, comment).findViewById(R.id.menuButton).performClick();
        host.settle();
        View row = popupItem(item);
        while (!(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    private static long mine(String text) {
        return Host.backend().state().comments("101").stream().filter(c -> c.userId().equals("u1") && c.body().equals(text)).count();
    }

    @Test
    public void aCommentIsWrittenEditedAndDeleted() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        openComments(host);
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
        row(host, "Ben Huber").findViewById(R.id.menuButton).performClick();
        host.settle();
        assertNull(popupItem("Edit"));
        assertNull(popupItem("Delete"));
        assertNotNull(popupItem("View profile"));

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
        for (State.Comment c : Host.backend().state().comments("101")) assertFalse(c.userId().equals("u2") && c.createdAt() > System.currentTimeMillis() / 1000.0 - 60);
    }
}
