/*
 * Drives the app through Host as a person would and checks it against ChatService's static users
 * and channels, which every test starts empty. Colleagues are registered with connect and then
 * updateUser before the login. ChatService.userListDown is a static switch, so the test that sets
 * it resets it in finally.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import chatservice.ChatService;
import com.sendbird.android.SendbirdChat;
import com.sendbird.android.exception.SendbirdException;
import com.sendbird.android.exception.SendbirdInvalidArgumentsException;

/** The chat: the button with the unread count, the channel list, creating, inviting, members; and who gets it. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The maps are static and outlive a test, so without this an earlier test's users and channels
     * would show in the lists and channelsOf("c1") could return an older channel first.
     */
    @Before
    public void clearChatService() {
        ChatService.users.clear();
        ChatService.channels.clear();
    }

    /** A colleague the chat service knows, as it learns of users: they connected from their own device. */
    private static void colleague(String id, String nickname) {
        ChatService.connect(id);
        ChatService.updateUser(id, nickname, "");
    }

    @Test
    public void aChannelIsCreatedWithAColleagueFoundByNameAndASecondIsInvited() {
        colleague("c1", "Clara Hofer");
        colleague("c2", "David Moser");
        colleague("c3", "Eva Wolf");
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        // Waits until the app's login has put u1 in ChatService.users before c3 opens a channel
        // with it and writes there; the badge view may not exist yet, hence the null check before
        // the cast.
        host.waitUntil(() -> ChatService.users.containsKey("u1"));
        ChatService.sendMessage(ChatService.createChannel("c3", List.of("u1")).getUrl(), "c3", "Hallo Anna");
        host.waitUntil(() -> host.find("tvUnreadCount") != null && "1".equals(((TextView) host.find("tvUnreadCount")).getText().toString()));

        host.click("bChat");
        host.waitUntil(() -> host.shows("Eva Wolf  (1 unread)"));
        host.click("Create");
        host.waitUntil(() -> host.shows("Clara Hofer"));
        host.click("search_button");
        host.type("svSearchView", "clara");
        // Waiting for David Moser to disappear and then asserting Clara Hofer checks that the
        // search narrowed the list rather than emptied it.
        host.waitUntil(() -> !host.shows("David Moser"));
        assertTrue(host.shows("Clara Hofer"));
        host.click("Clara Hofer");
        host.click("Create");
        host.waitUntil(() -> host.shows("Channels") && host.shows("Clara Hofer"));

        host.click("Clara Hofer");
        host.waitUntil(() -> host.shows("Members"));
        host.click("Invite");
        host.waitUntil(() -> host.shows("David Moser"));
        host.click("David Moser");
        host.click("Invite");
        host.waitUntil(() -> host.shows("Members") && host.shows("David Moser"));
        assertTrue(host.shows("Clara Hofer"));
        // Since @Before cleared the channels, c1 belongs only to the channel created here, so
        // get(0) is that channel; the expected order is the creator u1, the colleague chosen at
        // creation, then the invited one.
        ChatService.Channel created = ChatService.channelsOf("c1").get(0);
        assertEquals(Arrays.asList("u1", "c1", "c2"), List.copyOf(created.getMembers().keySet()));
    }

    @Test
    public void aUserListThatCannotBeReadEndsItsLoading() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        host.click("bChat");
        host.waitUntil(() -> host.shows("Channels"));
        // This is set only once the channel list is shown, so just the Create screen's user list
        // fails to load.
        ChatService.userListDown = true;
        try {
            host.click("Create");
            // Settling for 300 ms, then finding the search button but no listed user, shows the
            // screen opened and stayed empty.
            host.settle();
            assertNotNull(host.find("search_button"));
            assertFalse(host.shows("David Auer"));
        } finally {
            ChatService.userListDown = false;
        }
    }

    @Test
    public void aProfileThatMayNotCommentGetsTheIncompleteProfileDialog() {
        Host host = new Host();
        host.logIn("DEMO", "ben5678");
        host.click("bChat");
        assertTrue(host.shows(host.activity().getString(R.string.alert_commenting_disabled_title)));
        assertTrue(host.shows(host.activity().getString(R.string.alert_commenting_disabled_missing_department)));
        // u2, the id this login's comments carry in CommentsTest, was never connected to the chat.
        assertFalse(ChatService.users.containsKey("u2"));
    }

    @Test
    public void settingsWithoutTheChatFeatureShowNoChatButton() {
        Host host = new Host();
        host.logIn("KLIN", "klin0001");
        // logIn returns while a dialog covers the main screen, so the test answers it with Later
        // and then saves the location prompt with no location picked.
        host.click("Later");
        host.click("btSave");
        assertNull(host.find("bChat"));
    }

    @Test
    public void anEmptyUserIdAndClearingTheCacheInUseAnswerWithAnError() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        host.waitUntil(() -> ChatService.users.containsKey("u1"));
        List<SendbirdException> results = new ArrayList<>();
        SendbirdChat.connect("", null, (user, e) -> results.add(e));
        SendbirdChat.clearCachedData(host.activity(), results::add);
        // Each callback appends its error as it runs; the asserts take connect's error as the
        // first and the cache clearing's as the second.
        host.waitUntil(() -> results.size() == 2);
        assertTrue(results.get(0) instanceof SendbirdInvalidArgumentsException);
        assertNotNull(results.get(1));
    }
}
