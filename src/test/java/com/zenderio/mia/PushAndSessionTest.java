/*
 * These tests run the app under Robolectric through a Host and check pushes and usage sessions
 * against the in-process ChatService and the backend's recorded State. A content push is tested in
 * two ways: by calling the foreground handler that OneSignal keeps in a static field, read here by
 * reflection, and by a push that must open a survey. Chat pushes are checked through the shadow of
 * the system NotificationManager, and the chat user's push tokens are checked before and after
 * logout. The session test reads the SessionManager that the screens share and advances the main
 * looper by a minute, once to trigger the upload and once to end the session.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.onesignal.OneSignal;
import com.zenderio.mia.Application.AppClass;
import com.zenderio.mia.Application.SessionManager;
import com.zenderio.mia.Net.MyFirebaseMessagingService;
import com.zenderio.mia.Utils.ExtensionsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.State;
import chatservice.ChatService;

/**
 * Content pushes (OneSignal), chat pushes (Firebase) and usage sessions. A push is handed to the app's
 * handler or service as the push service would hand it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndSessionTest {

    /**
     * Runs before each test because ChatService keeps its users and channels in static maps that
     * outlive a test, so leftovers would let the containsKey waits and unread counts pass on an
     * earlier test's data.
     */
    @Before
    public void clearChatService() {
        ChatService.users.clear();
        ChatService.channels.clear();
    }

    /**
     * Builds and creates the Firebase messaging service the way the system would start it, so
     * onNewToken runs on a created service.
     */
    private static MyFirebaseMessagingService messagingService() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * The Robolectric shadow of this manager lists every notification posted during the test,
     * Chucker's included.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications shown on the chat's channels (Chucker shows its own too). */
    private static List<Notification> chatNotifications() {
        List<Notification> shown = new ArrayList<>();
        // This works because a chat push is posted on a notification channel whose id is the chat
        // channel's URL, as the channel_a and channel_b lookups below show, and those URLs carry
        // this prefix.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) if (n.getChannelId().startsWith("channel_")) shown.add(n);
        return shown;
    }

    @Test
    public void aContentPushRaisesTheCountAndOpensWhatItPointsTo() throws Exception {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        // the handler AppClass gave OneSignal for notifications that arrive while the app is in front
        Field foreground = OneSignal.class.getDeclaredField("notificationWillShowInForegroundHandler");
        foreground.setAccessible(true);
        // The count is read first, so the check is for a rise of exactly one and not for an
        // absolute value that login may already have set.
        int count = AppClass.Companion.getSettingsData().getNotificationCount();
        ((OneSignal.OSNotificationWillShowInForegroundHandler) foreground.get(null)).notificationWillShowInForeground(null);
        assertEquals(count + 1, AppClass.Companion.getSettingsData().getNotificationCount());

        // Type survey, content id 201, notification id 602: the push is delivered and tapped, and
        // it must open that survey's overview.
        host.push("survey", "201", "602");
        host.waitUntil(() -> host.shows("Kantinen-Umfrage") && host.shows("Ihre Meinung zählt"));
    }

    @Test
    public void aChatMessageBecomesANotificationPerChannelAndTheTokenIsRegisteredOnceChatIsSetUp() throws Exception {
        Host host = new Host();
        // The token arrives before any login and is only stored in config; the wait below shows
        // that it is registered with the chat user only after login has set up chat.
        messagingService().onNewToken("token-1");
        assertEquals("token-1", AppClass.config.getChatPushToken());
        host.logIn("DEMO", "anna1234");
        host.waitUntil(() -> ChatService.users.containsKey("u1") && ChatService.users.get("u1").getPushTokens().contains("token-1"));

        // The two pushes go to different chat channels, and the second passes an empty second
        // argument; the check on channel_b shows that the notification channel is then named after
        // the sender.
        host.chatPush("channel_a", "Clara Hofer", "Clara Hofer", "Hallo");
        host.chatPush("channel_b", "", "David Moser", "Servus");
        List<Notification> shown = chatNotifications();
        assertEquals(2, shown.size());
        assertNotEquals(shown.get(0).getChannelId(), shown.get(1).getChannelId());
        assertEquals("Clara Hofer", notifications().getNotificationChannel("channel_a").getName().toString());
        assertEquals("David Moser", notifications().getNotificationChannel("channel_b").getName().toString());

        // Opens the profile through the menu and logs out (the Log out text is clicked twice); the
        // wait below ends once the login button is back.
        host.click("ivHamburger");
        host.click("itemProfile");
        host.click("Log out");
        host.click("Log out");
        host.waitUntil(() -> host.find("btLogin") != null);
        assertTrue(ChatService.users.get("u1").getPushTokens().isEmpty()); // no more chat pushes to this device
    }

    @Test
    public void openingAChatPushOpensItsChannel() throws Exception {
        // A second chat user is created and named directly in ChatService before the app starts,
        // so the channel below has a named member besides the app's user.
        ChatService.connect("c1");
        ChatService.updateUser("c1", "Clara Hofer", "");
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        host.waitUntil(() -> ChatService.users.containsKey("u1"));
        // The channel is created only after u1 exists, because it lists u1 as a member.
        String url = ChatService.createChannel("c1", List.of("u1")).getUrl();
        ChatService.sendMessage(url, "c1", "Hallo Anna");
        ChatService.connect("c2");
        ChatService.updateUser("c2", "David Moser", "");
        // This push on a second channel is never opened, so the test shows that opening a push
        // goes to that push's channel and not to the latest one.
        host.chatPush(ChatService.createChannel("c2", List.of("u1")).getUrl(), "David Moser", "David Moser", "Servus"); // not tapped

        host.open(host.chatPush(url, "Clara Hofer", "Clara Hofer", "Hallo Anna"));
        host.waitUntil(() -> host.shows("Members") && host.shows("Clara Hofer"));
        // Showing the channel marks its message as read, so u1's unread count ends at zero.
        assertEquals(0, ChatService.unreadCount("u1"));
    }

    @Test
    public void aSessionRunsFromTheFirstScreenStartedLoggedInIsUploadedWithItsDurationAndEnds() {
        Host login = new Host();
        login.logIn("DEMO", "anna1234");
        // This is read after the first login, and its id is kept to show that the later start
        // opens a new session.
        SessionManager sessions = ExtensionsKt.getSessionManager(); // the one the app's screens use
        String before = sessions.getSessionID();

        long started = System.currentTimeMillis();
        // A second Host while config is still logged in stands for a fresh app start, which must
        // begin a new session.
        Host host = new Host(); // the app started again, logged in
        host.waitUntil(() -> host.find("ivHamburger") != null);
        assertTrue(sessions.isSessionValid());
        String id = sessions.getSessionID();
        assertNotEquals(before, id);
        // Two seconds of real time pass, so the session duration, counted on the wall clock, is at
        // least 2.
        host.waitFor(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the timer's minute (the session's duration is counted on the wall clock)
        // The upload reaches the backend asynchronously, hence the wait rather than a direct
        // lookup.
        host.waitUntil(() -> Host.backend().state().sessions().stream().anyMatch(s -> s.id().equals(id)));
        State.Session session = Host.backend().state().sessions().stream().filter(s -> s.id().equals(id)).findFirst().get();
        assertEquals(1, session.uploads());
        // Worked range: if 3 s of wall time passed since started, the duration must lie between 2
        // and 3 + 1 = 4 seconds.
        assertTrue(session.durationSeconds() >= 2 && session.durationSeconds() <= (System.currentTimeMillis() - started) / 1000 + 1);

        // Closing the screens and idling another minute ends the session, so it is no longer
        // valid.
        host.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(sessions.isSessionValid());
    }
}
