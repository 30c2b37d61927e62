package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps a user takes in My Books and the app's dialogs, on top of AppDriver.
 */
public class UserSteps {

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

    /** Opens My Books unless it shows, and taps the cover of the loan there. */
    public static void tapLoan(AppDriver app, String documentId) {
        if (app.findText("READING") == null) {
            app.menu("My Books");
        }
        app.waitFor("the cover of " + documentId, 20000, () -> loan(app, documentId) != null);
        app.tap(loan(app, documentId));
    }

    /** The cover of the loan on My Books' reading shelf, or null. */
    public static View loan(AppDriver app, String documentId) {
        return tagged(app, R.id.mybookstwo_currentlyreading_image_rl, documentId);
    }

    /** The shown view of the current screen with the id whose tag is the given one (covers carry their document id). */
    public static View tagged(AppDriver app, int id, Object tag) {
        return tagged(app.current().getWindow().getDecorView(), id, tag);
    }

    private static View tagged(View v, int id, Object tag) {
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
}
