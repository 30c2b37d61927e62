package com.zalneto.android.kindle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.util.Prefs;

import libraryserver.LibraryServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the app under Robolectric: starts the launcher activity, starts each
 * activity the app asks for, finishes those the app finishes, runs the main looper while the
 * app's background work goes on, and looks at what is on the screen.
 */
public class AppDriver {
    private static LibraryServer server;
    private static File storage;
    private Bitmap frameBitmap;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * Starts the stubs/ library server once per test JVM on a free port, puts its data back to
     * the seed and points the app's server settings at it.
     */
    public static LibraryServer server() throws Exception {
        // The app's background work of an earlier test ends first: it would write into this one.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof com.quaranix.android.cloudlibrary.network.sync.threads.SyncEngine))) {
            Thread.sleep(20);
        }
        resetAppStatics();
        // One external storage folder for the whole run, emptied per test, as one device has it
        // (the app fixes its book folder's path once per process).
        if (storage == null) {
            storage = java.nio.file.Files.createTempDirectory("sdcard").toFile();
        }
        org.apache.commons.io.FileUtils.cleanDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        if (server == null) {
            server = LibraryServer.start(0, new File(System.getProperty("libraryserver.keystore", "target/stub-server.p12")));
        } else {
            server.reset();
        }
        Prefs.setServerUrl(server.url());
        Prefs.setServerImageUrl(server.url() + "/delivery/img");
        Prefs.setTwitterUrl(server.url());
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(com.quanerel.audioengine.NetworkModule.CONTENT_API_BASE_KEY, server.url() + "/audio/v3/")
                .putString(com.quanerel.audioengine.mobile.ListeningTracker.ROOT_KEY, server.url() + "/audio/events").commit();
        return server;
    }

    /**
     * Robolectric gives each test a new Application and empty preferences but keeps the app's
     * classes loaded, so the app's singletons, static caches and static contexts from an
     * earlier test are dropped here, and the Application sets itself up again, as in a new
     * process.
     */
    static void resetAppStatics() throws Exception {
        String anchor = "com/utility/android/base/UtilityApplication.class";
        String path = new File(AppDriver.class.getClassLoader().getResource(anchor).toURI()).getPath();
        File classes = new File(path.substring(0, path.length() - anchor.length()));
        List<File> files = new ArrayList<>();
        listClassFiles(classes, files);
        for (File f : files) {
            String name = classes.toPath().relativize(f.toPath()).toString().replace('/', '.').replaceAll("\\.class$", "");
            if (name.startsWith("android.") || name.contains(".R$") || name.endsWith(".R")) {
                continue;
            }
            Class<?> c;
            try {
                c = Class.forName(name, false, AppDriver.class.getClassLoader());
            } catch (Throwable e) {
                continue;
            }
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (!java.lang.reflect.Modifier.isStatic(m) || java.lang.reflect.Modifier.isFinal(m) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> t = field.getType();
                Object value = field.get(null);
                if (value == RuntimeEnvironment.getApplication()) {
                    continue;
                }
                if (value instanceof java.util.Collection) {
                    ((java.util.Collection<?>) value).clear();
                } else if (value instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) value).clear();
                } else if (t == c || t == android.content.Context.class || t == android.content.SharedPreferences.class || value instanceof Thread) {
                    field.set(null, null);
                } else if (t == boolean.class) {
                    field.setBoolean(null, false);
                } else if (t == int.class) {
                    field.setInt(null, 0);
                } else if (t == long.class) {
                    field.setLong(null, 0);
                }
            }
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void listClassFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                listClassFiles(f, out);
            } else if (f.getName().endsWith(".class")) {
                out.add(f);
            }
        }
    }

    /**
     * Starts the app from its launcher activity and signs in through the login wizard as a
     * patron would: welcome, country, state, library, card and PIN (null where the library asks
     * none); returns once the main screen shows and the login's service data load has put the
     * app online (it runs on its own thread, after the main screen starts).
     */
    public AppDriver signIn(String country, String state, String library, String card, String pin) {
        toLibrary(country, state, library);
        type(R.id.textUserName, card);
        if (pin != null) {
            waitFor("the PIN field", 20000, () -> current().findViewById(R.id.textUserPwd).isShown());
            type(R.id.textUserPwd, pin);
        }
        tap(current().findViewById(R.id.terms_login_button));
        waitFor("the main screen", 30000, () -> current() instanceof com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity
                && com.utility.android.base.network.ConnectionManager.getInstance().isAppOnlineMode());
        return this;
    }

    /**
     * Starts the app from its launcher activity and goes through the login wizard's welcome,
     * country, state and library; returns once the card step shows the library's details.
     */
    public AppDriver toLibrary(String country, String state, String library) {
        launch(com.brilatec.android.mmm.ui.intro.MmmIntroActivity.class);
        waitForText(current().getString(R.string.tap_to_continue_message), 20000);
        tap(current().getString(R.string.tap_to_continue_message));
        waitFor("the first country's states", 20000, () -> ((android.widget.ListView) current().findViewById(R.id.listView)).getCount() > 0);
        android.widget.Spinner countries = (android.widget.Spinner) current().findViewById(R.id.spinner);
        for (int i = 0; i < countries.getCount(); i++) {
            TextView row = (TextView) countries.getAdapter().getView(i, null, countries);
            if (country.equals(row.getText().toString()) && i != countries.getSelectedItemPosition()) {
                countries.setSelection(i);
                frame();
            }
        }
        waitForText(state, 20000);
        tap(state);
        waitForText(library, 20000);
        tap(library);
        waitFor("the library's details", 20000, () -> current().findViewById(R.id.terms_library_name).isShown());
        return this;
    }

    public AppDriver launch(Class<? extends Activity> launcher) {
        push(launcher, new Intent(RuntimeEnvironment.getApplication(), launcher));
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until the condition holds, or fails after the timeout. */
    public void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; screen: " + describe());
            }
            pause();
        }
    }

    /** Runs the app until nothing on the main looper or in the activity stack changed for quietMs. */
    public void settle(long quietMs, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            pause();
        }
    }

    /**
     * Lets the app's own threads run for 20 ms of real time. (SystemClock.sleep would only move the
     * emulated clock on, so a media player's chapter would run out while the app's threads work.)
     */
    private static void pause() {
        java.util.concurrent.locks.LockSupport.parkNanos(20000000L);
    }

    /** One round: runs due main-looper work, then starts or finishes activities. True if anything ran. */
    public boolean step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean busy = !looper.isIdle();
        // One frame of time passes, so animations (drawers, fades) move on as on a device.
        looper.idleFor(java.time.Duration.ofMillis(16));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                push(cls, next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            busy = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                if (top) {
                    c.pause().stop();
                }
                c.destroy();
                stack.remove(i);
                if (i > 0) {
                    deliverResult(stack.get(i - 1).get(), c.get());
                }
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().start().resume();
                }
                busy = true;
            }
        }
        looper.idle();
        if (busy) {
            frame();
        }
        return busy;
    }

    /**
     * Lays out and draws the current screen once, as a display frame does, so that scrolling,
     * drawer and fragment animations and list layouts move on.
     */
    public void frame() {
        if (current() == null) {
            return;
        }
        View decor = layout();
        if (frameBitmap == null || frameBitmap.getWidth() != decor.getWidth() || frameBitmap.getHeight() != decor.getHeight()) {
            frameBitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frameBitmap));
    }

    /** Measures and lays out the current screen at the display's size; returns its root view. */
    private View layout() {
        View decor = current().getWindow().getDecorView();
        android.util.DisplayMetrics display = current().getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, display.widthPixels, display.heightPixels);
        return decor;
    }

    /** Hands a finished activity's result to the activity that started it for one, if it did. */
    private static void deliverResult(Activity caller, Activity finished) {
        org.robolectric.shadows.ShadowActivity done = shadowOf(finished);
        try {
            shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result goes back
        }
    }

    private void push(Class<? extends Activity> cls, Intent intent) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
    }

    /** The windows the user sees now: the current activity's, then any dialog shown over it. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The texts of the views the user sees now, in screen order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                texts.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    /** The shown text view whose text is the given one, topmost window first; null if none. */
    public TextView findText(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView found = findText(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText() != null && text.equals(((TextView) v).getText().toString().trim())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what shows the text as a user would: its clickable view, or its row in a list. */
    public void tap(String text) {
        TextView v = findText(text);
        if (v == null) {
            throw new AssertionError("No '" + text + "' on screen: " + describe());
        }
        tap(v);
    }

    /** Taps the view, or the nearest clickable view or list row that holds it. */
    public void tap(View v) {
        View target = v;
        while (target != null) {
            ViewParent parent = target.getParent();
            if (target.isClickable() || target.hasOnClickListeners()) {
                target.performClick();
                step();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                step();
                return;
            }
            target = parent instanceof View ? (View) parent : null;
        }
        throw new AssertionError("Nothing to tap around " + v);
    }

    /** Opens the main screen's left menu, as its action bar button does, once it is fully open. */
    public void openMenu() {
        final android.support.v4.widget.DrawerLayout drawers = (android.support.v4.widget.DrawerLayout) current().findViewById(R.id.drawer_layout);
        drawers.openDrawer(android.view.Gravity.LEFT);
        waitFor("the menu", 10000, () -> drawers.isDrawerOpen(android.view.Gravity.LEFT));
    }

    /** Opens the left menu and taps one of its entries (not a text of the screen under it). */
    public void menu(String entry) {
        openMenu();
        TextView v = findText(current().findViewById(R.id.left_drawer), entry);
        if (v == null) {
            throw new AssertionError("No '" + entry + "' in the menu: " + describe());
        }
        tap(v);
    }

    /** Types the text into the field with the given id, as the keyboard would. */
    public void type(int id, String text) {
        EditText field = (EditText) current().findViewById(id);
        field.requestFocus();
        field.setText(text);
        step();
    }

    /** Waits until the text is on screen. */
    public void waitForText(final String text, long timeoutMs) {
        waitFor("'" + text + "'", timeoutMs, () -> findText(text) != null);
    }

    public String describe() {
        Activity a = current();
        return (a == null ? "no activity" : a.getClass().getSimpleName()) + " " + visibleTexts();
    }

    /** Draws the current screen into a PNG file, once running animations have had time to end. */
    public File screenshot(File file) throws IOException {
        for (int i = 0; i < 2; i++) {
            frame();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            step();
        }
        View decor = layout();
        int w = decor.getWidth(), h = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Dialogs are windows of their own: each is drawn over the screen, dimming it, centred.
        for (View window : windows().subList(1, windows().size())) {
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            window.measure(View.MeasureSpec.makeMeasureSpec(w, lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.save();
            canvas.translate((w - window.getWidth()) / 2f, (h - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
