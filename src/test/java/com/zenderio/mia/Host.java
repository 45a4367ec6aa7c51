package com.zenderio.mia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;
import com.zenderio.mia.UI.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Robolectric as the app's host: starts the backend replacement and MainActivity, runs the
 * activities the app starts (and hands results back), and does what a person would do on the
 * screen: click, type, go back, wait, look at the texts, take a screenshot.
 */
public class Host {

    private static BackendServer backend;
    /** The last host started: the app's statics (EventBus among them) outlive a test. */
    private static Host current;

    /** The backend replacement of this class loader; the app's Network is pointed at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            // as on Android, where Retrofit (by this name) hands its callbacks to the main thread
            System.setProperty("java.vm.name", "Dalvik");
            backend = BackendServer.start(0);
            System.setProperty("mia.baseUrl", backend.baseUrl());
            pointPushServiceAt(backend.baseUrl() + "/onesignal");
        }
        return backend;
    }

    /** OneSignal's library calls its service at a fixed https address: this points it at this machine. */
    private static void pointPushServiceAt(String baseUrl) {
        try {
            URL https = new URL("https://localhost/"); // with the JDK's own handler
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if ("api.onesignal.com".equals(url.getHost())) return new URL(baseUrl + url.getFile()).openConnection();
                    return new URL(https, url.toExternalForm()).openConnection();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private String lastToast;
    /** What the app last asked an outside app (the system's picker) to answer. */
    private Intent outsideRequest;

    /** Starts the program as its launcher would. */
    public Host() {
        if (System.getProperty("host.log") != null) ShadowLog.stream = System.out;
        backend();
        if (current != null) current.close();
        current = this;
        startProviders();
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
                Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends every activity, as when the app's task is removed. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.remove(i);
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
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds, or fails after 20 seconds. */
    public void waitUntil(BooleanSupplier condition) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        followActivities();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts what the app asked to start and ends what it finished, as Android would. */
    private void followActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                ActivityController<? extends Activity> controller = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                if (!activity.isDestroyed()) controller.pause().stop().destroy();
                if (i > 0 && requestCode != -1) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                if (i > 0 && i == stack.size()) stack.get(i - 1).resume();
            }
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            start(next.intent, next.requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        if (intent.getComponent() == null) { // an outside app (dialer, mail, maps, picker): not here
            if (requestCode != -1) outsideRequest = intent;
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                requestCodes.remove(requestCodes.size() - 1);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            boolean reuse = (flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0;
            if (reuse && stack.get(i).get().getClass() == type) {
                while (stack.size() > i + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                    requestCodes.remove(requestCodes.size() - 1);
                }
                stack.get(i).newIntent(intent).resume();
                return;
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    // What a person does ==========================================================================

    /** Logs in from the login screen as a new user would and reaches the main screen. */
    public void logIn(String companyCode, String loginCode) {
        waitUntil(() -> find("btLogin") != null);
        type("etFirstInput", companyCode);
        click("btLogin");
        waitUntil(() -> find("cbTerms") != null);
        type("etFirstInput", loginCode);
        for (String box : new String[] {"cbTerms", "cbPrivacy"}) {
            if (!((com.zenderio.mia.UI.Elements.MainCheckboxHolder) find(box)).isChecked()) click(box);
        }
        click("btLogin");
        waitUntil(() -> find("ivHamburger") != null || find("btSave") != null);
        if (find("btSave") != null) click("btSave"); // the location prompt: no location picked
        waitUntil(() -> find("ivHamburger") != null);
    }

    public void back() {
        activity().onBackPressed();
        settle();
    }

    /** Clicks the view with this id name, or else the one showing this text. */
    public void click(String idOrText) {
        View view = find(idOrText);
        if (view == null) throw new AssertionError("nothing to click: " + idOrText + "\n" + screen());
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View && !(target.getParent() instanceof android.widget.AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.hasOnClickListeners() && target.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            (target.hasOnClickListeners() ? target : view).performClick();
        }
        settle();
    }

    /** Types text into the field with this id name (or the first field inside it). */
    public void type(String id, String text) {
        View view = find(id);
        EditText field = view instanceof EditText ? (EditText) view : firstOf(view, EditText.class);
        if (field == null) throw new AssertionError("no field " + id + "\n" + screen());
        field.requestFocus();
        field.setText(text);
        settle();
    }

    /** Answers the picker the app opened, as if this file had been chosen in it. */
    public void choose(File file) {
        if (outsideRequest == null) throw new AssertionError("no picker is open\n" + screen());
        shadowOf(activity()).receiveResult(outsideRequest, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        outsideRequest = null;
        settle();
    }

    /** Taps DONE on the crop screen once it has loaded its picture (it ignores taps before) and waits until it has closed. */
    public void cropDone() {
        waitUntil(() -> activity() instanceof CropImageActivity);
        waitUntil(() -> {
            if (activity() instanceof CropImageActivity && find("btn_done") != null) click("btn_done");
            return !(activity() instanceof CropImageActivity);
        });
    }

    public static final int PICTURE_COLOR = Color.rgb(0x2E, 0x7D, 0x32);

    /** A picture, as a person might have in their gallery: all PICTURE_COLOR. */
    public static File picture() throws IOException {
        File file = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE_COLOR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public void screenshot(String file) throws IOException {
        View root = roots().get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        for (Dialog dialog : shownDialogs()) dialog.getWindow().getDecorView().draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // What a person sees ==========================================================================

    /** The view with this id name (the app's or Android's), or else the one showing this text, dialogs first. */
    public View find(String idOrText) {
        android.content.res.Resources resources = RuntimeEnvironment.getApplication().getResources();
        int[] ids = {resources.getIdentifier(idOrText, "id", "com.zenderio.mia"), resources.getIdentifier(idOrText, "id", "android")};
        for (View root : reversed(roots())) {
            for (int id : ids) {
                View found = id != 0 ? root.findViewById(id) : null;
                if (found != null && found.isShown()) return found;
            }
            View found = withText(root, idOrText);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether some shown view, dialogs included, shows text that contains this. */
    public boolean shows(String text) {
        return screen().contains(text);
    }

    /** The texts now on screen, then those of any dialog, one a line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("[").append(activity().getClass().getSimpleName()).append("]\n");
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) out.append("[dialog]\n");
            texts(roots.get(i), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) out.append("[toast] ").append(toast).append('\n');
        lastToast = toast;
        return out.toString();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(activity().getWindow().getDecorView());
        for (Dialog dialog : shownDialogs()) roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    private static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shown.add(dialog);
        return shown;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) text = ((EditText) view).getHint();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }
}
