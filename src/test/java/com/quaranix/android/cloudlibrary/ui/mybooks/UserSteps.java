package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps a user takes in My Books, the settings, the message center and the prompts, on top of
 * AppDriver.
 */
public class UserSteps {

    /** Opens the left drawer, as a swipe from the edge does. */
    public static void openNav(AppDriver app) {
        app.openMenu();
    }

    /** Opens an entry of the left drawer (its view id) and waits for the screen's title. */
    public static void nav(AppDriver app, int entry, String title) {
        openNav(app);
        app.tap(app.current().findViewById(entry));
        app.waitFor(title, 20000, () -> title.contentEquals(app.current().getTitle()));
        frames(app);
    }

    /**
     * Draws the screen a second apart, as the display does, so that the drawer and the fragment
     * animations run to their end; then lays the screen out tall.
     */
    public static void frames(AppDriver app) {
        for (int i = 0; i < 2; i++) {
            app.frame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            app.step();
        }
        layoutTall(app);
    }

    /** Taps a tab of My Books; returns the texts of its page once the page shows text. */
    public static List<String> tab(AppDriver app, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) app.current().findViewById(R.id.mybookstwo_currentlyreading_tabs)).getChildAt(0);
        app.tap(strip.getChildAt(index));
        List<String> texts = new ArrayList<>();
        app.waitFor("page " + index, 20000, () -> {
            texts.clear();
            ViewPager pager = (ViewPager) app.current().findViewById(R.id.mybookstwo_currentlyreading_pager);
            collect(((MyBooksPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView(), texts);
            return pager.getCurrentItem() == index && !texts.isEmpty();
        });
        return texts;
    }

    static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The shown view with the id whose tag is the given one (covers carry their document id). */
    public static View tagged(View v, int id, Object tag) {
        if (v.getId() == id && tag.equals(v.getTag()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), id, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A button of the alert dialog shown last (DialogInterface.BUTTON_POSITIVE, ...). */
    public static View button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    /** Lays the screen out at a tall size, so that every row of a list gets a view. */
    public static void layoutTall(AppDriver app) {
        View decor = app.current().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }

    /**
     * Waits until the app asks for an activity and returns that request, without starting the
     * activity (the reader and the player are other screens' work).
     */
    public static Intent nextStarted(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return next;
    }
}
