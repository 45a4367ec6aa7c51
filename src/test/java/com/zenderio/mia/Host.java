package com.zenderio.mia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.soundcloud.android.crop.CropImageActivity;
import com.zenderio.mia.Net.MyFirebaseMessagingService;
import com.zenderio.mia.UI.Activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;

/**
 * Robolectric as the app's host: starts the backend replacement and MainActivity, runs the
 * activities the app starts (and hands results back), and does what a person would do on the
 * screen: click, type, go back, wait, look at the texts, take a screenshot.
 */
public class Host {

    /**
     * Started once per class loader and shared by every Host in it.
     */
    private static BackendServer backend;
    /** The last host started: the app's statics (EventBus among them) outlive a test. */
    private static Host current;

    /** The backend replacement of this class loader; the app's Network is pointed at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            // as on Android, where Retrofit (by this name) hands its callbacks to the main thread
            System.setProperty("java.vm.name", "Dalvik");
            // Port 0: any free port.
            backend = BackendServer.start(0);
            // Set before MainActivity starts: the constructor calls backend() first.
            System.setProperty("mia.baseUrl", backend.baseUrl());
            pointPushServiceAt(backend.baseUrl() + "/onesignal");
        }
        return backend;
    }

    /** OneSignal's library calls its service at a fixed https address: this points it at this machine. */
    private static void pointPushServiceAt(String baseUrl) {
        try {
            // Made before the factory is set, so it keeps the JDK's https handler. Used as the
            // context below, it lets other hosts reach the real https without coming back to this
            // factory, which would recurse.
            URL https = new URL("https://localhost/"); // with the JDK's own handler
            // The JDK accepts one factory per JVM. Null for other protocols leaves them to the
            // JDK's own handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // getFile is the path and query. They are kept under the backend's
                    // "/onesignal".
                    if ("api.onesignal.com".equals(url.getHost())) return new URL(baseUrl + url.getFile()).openConnection();
                    return new URL(https, url.toExternalForm()).openConnection();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Kept in step with requestCodes: index i of both is the same activity, bottom to top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * -1 marks an activity started without asking for a result.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * The toast last reported, so screen() lists each toast once.
     */
    private String lastToast;
    /** What the app last asked an outside app (the system's picker) to answer. */
    private Intent outsideRequest;
    /**
     * Reused each frame and made anew only when a window is larger.
     */
    private Bitmap frame;
    /** The app this host started: a host of a test before is gone with its own. */
    private Context app;

    /** Starts the program as its launcher would. */
    public Host() {
        // With -Dhost.log set, the app's log goes to standard output.
        if (System.getProperty("host.log") != null) ShadowLog.stream = System.out;
        backend();
        app = RuntimeEnvironment.getApplication();
        // Only a host of the same application is closed. A host of another test has gone with its
        // own.
        if (current != null && current.app == app) current.close();
        current = this;
        startProviders();
        // setup runs create, start, resume and makes the window visible, as a launch does.
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        requestCodes.add(-1);
        settle();
    }

    /** The content providers of the manifest, which Android starts with the app (Firebase, Picasso, WorkManager...). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void startProviders() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // The ProviderInfo gives the provider its authority, as the manifest would.
                Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends every activity, as when the app's task is removed. */
    public void close() {
        // Top down, each activity removed as it ends.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.remove(i);
            // Already destroyed by the app itself: nothing more to run.
            if (controller.get().isDestroyed()) continue;
            if (i == stack.size() && !controller.get().isFinishing()) controller.pause().stop();
            controller.destroy();
        }
        requestCodes.clear();
    }

    public Activity activity() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets the app run for a while: the main looper, its delayed tasks and the network. */
    public void waitFor(long millis) {
        // At least one step runs, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds, or fails after 20 seconds. */
    public void waitUntil(BooleanSupplier condition) {
        // Wall-clock time. The failure shows the screen as it was.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there in time:\n" + screen());
            step();
        }
    }

    /** Runs the app until what it does on its own has settled. */
    public void settle() {
        waitFor(300);
    }

    private void step() {
        // Moves the main looper's clock on by 50 ms and runs what falls due. Delayed tasks need
        // this to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        followActivities();
        // Drawing needs an activity, and none is left once the stack is empty.
        if (!ended()) drawFrame();
        try {
            // Real time for the network and the other background threads, which the looper's clock
            // does not move.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Draws the screen, as the display does each frame: what moves as it is drawn (a pager turning its page) moves on. */
    private void drawFrame() {
        for (View root : roots()) {
            // A window not yet laid out has nothing to draw.
            if (root.getWidth() == 0 || root.getHeight() == 0) continue;
            if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frame));
        }
    }

    /** Starts what the app asked to start and ends what it finished, as Android would. */
    private void followActivities() {
        // Top down, so removing index i leaves the ones below where they were.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                ActivityController<? extends Activity> controller = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                if (!activity.isDestroyed()) controller.pause().stop().destroy();
                // A result is handed down only to an activity below one started for a result.
                if (i > 0 && requestCode != -1) {
                    ShadowActivity shadow = shadowOf(activity);
                    // Robolectric finds the request code by the intent the finished activity was
                    // started with.
                    shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                // Only when the removed one was the top: the one below had been stopped and comes
                // back.
                if (i > 0 && i == stack.size()) stack.get(i - 1).restart().resume(); // stopped below it: onRestart, onStart, onResume
            }
        }
        ShadowActivity.IntentForResult next;
        // Plain starts come through here too, with request code -1. This queue is apart from
        // getNextStartedActivity's.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            start(next.intent, next.requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        // Kept only when a result is awaited, so choose() can answer it. Otherwise it is dropped.
        if (intent.getComponent() == null) { // an outside app (dialer, mail, maps, picker): not here
            if (requestCode != -1) outsideRequest = intent;
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class this build does not have is not started.
            return;
        }
        int flags = intent.getFlags();
        // The whole stack ends first, and no results are given.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                requestCodes.remove(requestCodes.size() - 1);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            // Any of these flags reuses an instance of the same class anywhere in the stack.
            // Everything above it ends without results, and it gets onNewIntent.
            boolean reuse = (flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0;
            if (reuse && stack.get(i).get().getClass() == type) {
                // It was stopped only if something was above it, and then it must restart before
                // resuming.
                boolean stopped = stack.size() > i + 1;
                while (stack.size() > i + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                    requestCodes.remove(requestCodes.size() - 1);
                }
                stack.get(i).newIntent(intent);
                if (stopped) stack.get(i).restart();
                stack.get(i).resume();
                return;
            }
        }
        // The one covered by the new activity is paused and stopped, as on a device.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    // What a person does ==========================================================================

    /** Logs in from the login screen as a new user would and reaches the main screen, or a dialog over it that the caller answers. */
    public void logIn(String companyCode, String loginCode) {
        waitUntil(() -> find("btLogin") != null);
        // The same field takes the company code here and the login code on the next step.
        type("etFirstInput", companyCode);
        click("btLogin");
        waitUntil(() -> find("cbTerms") != null);
        type("etFirstInput", loginCode);
        for (String box : new String[] {"cbTerms", "cbPrivacy"}) {
            // A click toggles the box, so only an unchecked one is clicked.
            if (!((com.zenderio.mia.UI.Elements.MainCheckboxHolder) find(box)).isChecked()) click(box);
        }
        click("btLogin");
        // Either the main screen or the location prompt comes next.
        waitUntil(() -> find("ivHamburger") != null || find("btSave") != null);
        // More than one window: a dialog is over the screen, and the caller answers it.
        if (roots().size() > 1) return; // a dialog first (a company's own icon)
        if (find("btSave") != null) click("btSave"); // the location prompt: no location picked
        waitUntil(() -> find("ivHamburger") != null);
    }

    /** Back, as Android does: the top popup or dialog first (a cancelable dialog is cancelled), then the activity. */
    public void back() {
        View top = top();
        Dialog dialog = dialogOf(top);
        if (dialog != null) {
            // A cancelable dialog is cancelled; one that is not cancelable stays.
            dialog.onBackPressed();
        } else if (top != activity().getWindow().getDecorView()) { // a popup window closes on the back key
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            activity().onBackPressed();
        }
        settle();
    }

    /** Taps the view with this id name, or else the one showing this text, or else the link (a ClickableSpan) with this text. */
    public void click(String idOrText) {
        View view = find(idOrText);
        if (view != null) {
            // A person taps the button with this text, not a label that cannot be clicked.
            if (!handler(view).isClickable()) { // a title with its button's text: a person taps the button
                View button = first(view.getRootView(), v -> showing(v, idOrText) && handler(v).isClickable());
                if (button != null) view = button;
            }
            tap(view, idOrText);
            return;
        }
        // Top window first.
        for (View root : reversed(roots())) {
            TextView text = (TextView) first(root, v -> v instanceof TextView && linkStart((TextView) v, idOrText) >= 0);
            if (text == null) continue;
            onScreen(text, idOrText);
            int start = linkStart(text, idOrText);
            Layout layout = text.getLayout();
            int line = layout.getLineForOffset(start);
            // One pixel past the link's first character's left edge, so the tap lands inside the
            // link. The padding and scroll turn layout offsets into view coordinates.
            int x = (int) layout.getPrimaryHorizontal(start) + 1 + text.getTotalPaddingLeft() - text.getScrollX();
            // The vertical middle of the link's line.
            int y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2 + text.getTotalPaddingTop() - text.getScrollY();
            touch(text, x, y);
            return;
        }
        for (int id : ids(idOrText)) {
            // Tells "there but hidden" apart from "not there at all".
            if (id != 0 && activity().findViewById(id) != null) throw new AssertionError("not on screen: " + idOrText); // there, but hidden
        }
        throw new AssertionError("nothing to click: " + idOrText + "\n" + screen());
    }

    /** A finger's tap in the middle of what is seen of this view: only a shown, enabled view on screen, not covered by a dialog or popup. */
    public void tap(View view) {
        tap(view, name(view));
    }

    private void tap(View view, String name) {
        Rect seen = onScreen(view, name);
        // Both the view and the one that takes its tap must be enabled.
        if (!view.isEnabled() || !handler(view).isEnabled()) throw new AssertionError("not enabled: " + name);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle of the seen part, in the view's own coordinates; touch adds the view's place
        // back.
        touch(view, seen.centerX() - at[0], seen.centerY() - at[1]);
    }

    /**
     * Swipes over the view with this id by a screen, as a finger would: the content moves up (or down), nested scrolling
     * first; over what only scrolls sideways (a pager), to the next page (or the one before). Where none of the view is
     * on screen yet (below a header), the swipe goes over what holds it.
     */
    public void scroll(String id, boolean up) {
        View view = find(id);
        if (view == null) throw new AssertionError("nothing to scroll: " + id + "\n" + screen());
        // Decided on the view itself, before climbing to a holder that is on screen.
        boolean sideways = sideways(view);
        while (!seen(view) && view.getParent() instanceof View) view = (View) view.getParent();
        Rect seen = onScreen(view, id);
        // The swipe starts 1/20 in from the edge and covers 9/10 of what is seen. For a view seen
        // from 0 to 1000, the finger goes from y 950 to 50.
        float x = sideways ? seen.right - seen.width() / 20f : seen.centerX(), y = sideways ? seen.centerY() : seen.bottom - seen.height() / 20f;
        float dx = sideways ? -seen.width() * 0.9f : 0, dy = sideways ? 0 : -seen.height() * 0.9f;
        // The other way: the swipe starts where the other one ends and runs back.
        if (up) {
            x += dx;
            y += dy;
            dx = -dx;
            dy = -dy;
        }
        long start = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, 10 ms apart, as a drag.
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
        }
        // held still before lifting: no fling
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 500, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 510, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Whether the view scrolls sideways, or only wraps one that does. */
    private static boolean sideways(View view) {
        if (view.canScrollHorizontally(1) || view.canScrollHorizontally(-1)) return true;
        // Only a wrapper with a single child is looked through.
        return view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1 && sideways(((ViewGroup) view).getChildAt(0));
    }

    /** What is seen of the view, in its window; fails with why a person can't reach it. */
    private Rect onScreen(View view, String name) {
        Rect seen = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(seen) || seen.isEmpty()) throw new AssertionError("not on screen: " + name);
        // On a device the top window takes the touch, so a view under it cannot be reached.
        if (view.getRootView() != top()) throw new AssertionError("covered by a dialog or popup: " + name);
        return seen;
    }

    /** The view a tap on this one goes to: the nearest clickable one. */
    private static View handler(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        // With no clickable view above it, the tap goes to the view itself.
        return target.isClickable() ? target : view;
    }

    private static String name(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) return ((TextView) view).getText().toString();
        // A view without an id of its own is named by its class.
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
    }

    /** Down and up at this point of the view (its own coordinates), given to its window as the screen would. */
    private void touch(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // Up 50 ms after down: a tap, not a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        settle();
    }

    /** Types text into the field with this id name (or the first field inside it). */
    public void type(String id, String text) {
        View view = find(id);
        EditText field = view instanceof EditText ? (EditText) view : firstOf(view, EditText.class);
        if (field == null) throw new AssertionError("no field " + id + "\n" + screen());
        onScreen(field, id);
        if (!field.isEnabled()) throw new AssertionError("not enabled: " + id);
        // setText replaces what the field held; it does not add to it.
        field.requestFocus();
        field.setText(text);
        settle();
    }

    /** Answers the picker the app opened, as if this file had been chosen in it. */
    public void choose(File file) {
        if (outsideRequest == null) throw new AssertionError("no picker is open\n" + screen());
        // Matched to the picker by the intent the app started it with.
        shadowOf(activity()).receiveResult(outsideRequest, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A second choose() without a new picker fails.
        outsideRequest = null;
        settle();
    }

    /** Taps DONE on the crop screen once it has loaded its picture (it ignores taps before) and waits until it has closed. */
    public void cropDone() {
        waitUntil(() -> activity() instanceof CropImageActivity);
        waitUntil(() -> {
            // Repeated each step until the screen closes, because taps before the picture loads
            // are ignored. The tap is made only when no dialog is over the screen.
            if (activity() instanceof CropImageActivity && find("btn_done") != null && roots().size() == 1) click("btn_done");
            return !(activity() instanceof CropImageActivity);
        });
    }

    /** A content notification as the push service hands it, tapped: to the opened-handler the app registered with OneSignal. */
    public void push(String type, String id, String notificationId) throws ReflectiveOperationException, JSONException {
        // org.json drops a key put with null, so a null notification id leaves out "id".
        JSONObject data = new JSONObject().put("notifiable_type", type).put("notifiable_id", id).put("id", notificationId);
        OSNotification notification = new OSNotification() {
            @Override
            public JSONObject getAdditionalData() {
                return data;
            }
        };
        // The handler is read from OneSignal's static field, where the app's registration put it.
        Field registered = OneSignal.class.getDeclaredField("notificationOpenedHandler");
        registered.setAccessible(true);
        ((OneSignal.OSNotificationOpenedHandler) registered.get(null)).notificationOpened(
                new OSNotificationOpenedResult(notification, new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
        settle();
    }

    /** A chat message as the push service hands it to the app's messaging service (its payload under "sendbird"); the notification it shows. */
    public Notification chatPush(String channelUrl, String channelName, String sender, String text) throws JSONException {
        JSONObject payload = new JSONObject()
                .put("channel", new JSONObject().put("channel_url", channelUrl).put("name", channelName))
                .put("sender", new JSONObject().put("name", sender))
                .put("push_title", sender)
                .put("message", text);
        Bundle bundle = new Bundle();
        bundle.putString("sendbird", payload.toString());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        settle();
        Notification shown = null;
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification whose channel id is the chat channel's URL. With several, the last one
        // is taken.
        for (Notification n : shadowOf(notifications).getAllNotifications()) if (channelUrl.equals(n.getChannelId())) shown = n;
        if (shown == null) throw new AssertionError("no notification shown for " + channelUrl);
        return shown;
    }

    /** Taps a notification the app shows. */
    public void open(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        settle();
    }

    public static final int PICTURE_COLOR = Color.rgb(0x2E, 0x7D, 0x32);

    /** A picture, as a person might have in their gallery: all PICTURE_COLOR. */
    public static File picture() throws IOException {
        File file = File.createTempFile("picked", ".png");
        // A 400 × 300 PNG; the PNG format ignores the quality of 100.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE_COLOR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public void screenshot(String file) throws IOException {
        List<View> roots = roots();
        // Sized by the activity's window, with at least 1 × 1 because a bitmap of 0 is refused.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(roots.get(0).getWidth(), 1), Math.max(roots.get(0).getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (View root : roots) {
            Canvas canvas = new Canvas(bitmap);
            if (popup(root)) {
                // A popup is drawn where its window is placed.
                canvas.translate(((WindowManager.LayoutParams) root.getLayoutParams()).x, ((WindowManager.LayoutParams) root.getLayoutParams()).y);
            } else if (dialogOf(root) != null) { // dimmed behind, in the middle of the screen
                // Black at alpha 0x99 (153 of 255, 60%) over what is below, then the dialog
                // centered on top.
                canvas.drawColor(0x99000000);
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // What a person sees ==========================================================================

    /** The view with this id name (the app's or Android's), or else the one showing this text, dialogs and popups first, one on screen first. */
    public View find(String idOrText) {
        int[] ids = ids(idOrText);
        for (View root : reversed(roots())) {
            // A name with no id gives 0, which is never matched. An id in a window wins over text
            // in it, but text in a dialog above wins over an id below.
            View found = first(root, view -> view.getId() != 0 && (view.getId() == ids[0] || view.getId() == ids[1]));
            if (found == null) found = first(root, view -> showing(view, idOrText));
            if (found != null) return found;
        }
        return null;
    }

    /** The ids of this name, the app's and Android's (0 where there is none). */
    private static int[] ids(String name) {
        android.content.res.Resources resources = RuntimeEnvironment.getApplication().getResources();
        return new int[] {resources.getIdentifier(name, "id", "com.zenderio.mia"), resources.getIdentifier(name, "id", "android")};
    }

    private static boolean showing(View view, String text) {
        // The whole text must match, trimmed and with case ignored, not a part of it.
        return view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim());
    }

    /** The first shown view that matches, one with a visible area on screen before the others. */
    private static View first(View root, Predicate<View> matches) {
        List<View> found = new ArrayList<>();
        collect(root, matches, found);
        for (View view : found) if (seen(view)) return view;
        // A view on screen first; else the first in tree order, even off screen, so callers can
        // tell "hidden" apart from "missing".
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, Predicate<View> matches, List<View> found) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) return;
        if (matches.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), matches, found);
        }
    }

    /** Whether some of the view is on screen. */
    private static boolean seen(View view) {
        Rect area = new Rect();
        if (!view.isShown()) return false;
        if (!(view instanceof WebView)) return view.getGlobalVisibleRect(area) && !area.isEmpty();
        // Robolectric lays no web page out, so a web view (and what wraps it) stays 0 high: seen where its top is
        View holder = view;
        while (holder.getHeight() == 0 && holder.getParent() instanceof View) holder = (View) holder.getParent();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The web view counts as seen where the middle of its top edge lies in the seen part of
        // its holder.
        return holder.getGlobalVisibleRect(area) && area.contains(at[0] + view.getWidth() / 2, at[1]);
    }

    /** Whether some view on screen, dialogs and popups included, shows text that contains this. */
    public boolean shows(String text) {
        return screen().contains(text);
    }

    /** The texts now on screen (what has a visible area), then those of any dialog or popup above, one a line (a web view's: the text of its page, or its URL). */
    public String screen() {
        if (ended()) return "[the app has ended]\n";
        StringBuilder out = new StringBuilder();
        out.append("[").append(activity().getClass().getSimpleName()).append("]\n");
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) out.append(popup(roots.get(i)) ? "[popup]\n" : "[dialog]\n");
            texts(roots.get(i), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // A toast is listed only by the first screen() after it shows, so shows() finds it just
        // once.
        if (toast != null && !toast.equals(lastToast)) out.append("[toast] ").append(toast).append('\n');
        lastToast = toast;
        return out.toString();
    }

    /** Whether no screen of the app is left. */
    public boolean ended() {
        return stack.isEmpty();
    }

    /** The windows on screen, bottom to top: the top activity's, its dialogs, then the popup windows over them. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(activity().getWindow().getDecorView());
        // Only the top activity's dialogs. The dialog's context may wrap the activity.
        for (Dialog dialog : shownDialogs()) if (activityOf(dialog.getContext()) == activity()) roots.add(dialog.getWindow().getDecorView());
        List<IBinder> tokens = new ArrayList<>();
        // A popup belongs to a window whose token it carries.
        for (View root : roots) tokens.add(root.getApplicationWindowToken());
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (popup(window) && window.isShown() && tokens.contains(((WindowManager.LayoutParams) window.getLayoutParams()).token)) roots.add(window);
        }
        return roots;
    }

    private View top() {
        List<View> roots = roots();
        return roots.get(roots.size() - 1);
    }

    /** Whether this window is a popup window (a panel over another window). */
    private static boolean popup(View window) {
        ViewGroup.LayoutParams params = window.getLayoutParams();
        // Sub-window types are the panels placed over another window.
        return params instanceof WindowManager.LayoutParams && ((WindowManager.LayoutParams) params).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && ((WindowManager.LayoutParams) params).type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    private static Dialog dialogOf(View window) {
        for (Dialog dialog : shownDialogs()) if (dialog.getWindow().getDecorView() == window) return dialog;
        return null;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    private static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shown.add(dialog);
        return shown;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof WebView && seen(view)) {
            String page = page((WebView) view);
            if (!page.isEmpty()) out.append(page).append('\n');
        }
        if (view instanceof TextView && seen(view)) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) text = ((EditText) view).getHint();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** What a web view shows, as text: the URL it loaded, or else its page without tags. */
    private static String page(WebView view) {
        ShadowWebView web = shadowOf(view);
        // A loaded URL is shown in place of any data loaded.
        if (web.getLastLoadedUrl() != null) return web.getLastLoadedUrl();
        if (web.getLastLoadDataWithBaseURL() == null) return "";
        // Head, style and script go with their content. (?is) ignores case and lets the dot match
        // line breaks, and \1 closes the same tag.
        String html = web.getLastLoadDataWithBaseURL().data.replaceAll("(?is)<(head|style|script)\\b.*?</\\1>", "");
        // Blank space around line breaks is collapsed, so each line of the page is one line of
        // text.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim().replaceAll("\\s*\\n\\s*", "\n");
    }

    /** Where the text view's link of this text starts, or -1. */
    private static int linkStart(TextView view, String text) {
        if (!(view.getText() instanceof Spanned)) return -1;
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // The first link whose whole text matches, trimmed and with case ignored.
            if (text.equalsIgnoreCase(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().trim())) return spanned.getSpanStart(link);
        }
        return -1;
    }

    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T> List<T> reversed(List<T> list) {
        // A copy, so the caller's list keeps its order.
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }
}
