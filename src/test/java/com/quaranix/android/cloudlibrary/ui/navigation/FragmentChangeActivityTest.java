/*
 * Checks the main activity after sign-in: the left drawer's library name, teaser and logo, the
 * activity title, and which fragments sit in content_frame and right_drawer. Each left menu entry
 * must close the left drawer and leave a fragment of the expected exact class in content_frame,
 * and the Filters entry must open the right drawer. The filter drawer's format checkboxes must
 * change the content-type search sources saved in Prefs, after which the shelves hold only ebooks.
 * The helpers read views by id from the current activity; shelves walks the content view tree and
 * reduces the shelves' Document items to a sorted list of distinct audiobook flags.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jess.ui.TwoWayAdapterView;
import com.quaranix.android.cloudlibrary.ui.categories.fragment.CategoriesF;
import com.quaranix.android.cloudlibrary.ui.mybooks.MyBooksParentFragment;
import com.quaranix.android.cloudlibrary.ui.presentation.PresentationParentFragment;
import com.quaranix.android.cloudlibrary.ui.usersettings.UserSettingsAboutFragment;
import com.quaranix.android.cloudlibrary.ui.usersettings.UserSettingsFragment;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.SearchSource;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentChangeActivityTest {

    @Test
    public void mainScreenShowsTheDrawersAndTheShelves() throws Exception {
        AppDriver.server();
        final AppDriver app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
        final FragmentChangeActivity fca = (FragmentChangeActivity) app.current();
        // Polls for up to 20 s until both the teaser text and the logo's drawable are present.
        app.waitFor("the teaser and the logo", 20000, () -> text(fca, R.id.leftnav_library_message_text).contains("Reading the Night Sky")
                && ((ImageView) fca.findViewById(R.id.leftnav_logo_iv)).getDrawable() != null);
        assertEquals("Springfield Public Library", text(fca, R.id.leftnav_library_name));
        // The activity title is the library's name as well as the drawer header.
        assertEquals("Springfield Public Library", fca.getTitle().toString());
        app.waitForText("New Arrivals", 20000);
        assertTrue(content(fca) instanceof PresentationParentFragment);
        // The right drawer holds the filter fragment from the start, before any filter is opened.
        assertTrue(fca.getSupportFragmentManager().findFragmentById(R.id.right_drawer) instanceof FilterFragment);

        // Each row pairs a menu label with the fragment class expected in content_frame; Featured
        // comes last and brings the screen back to its first content.
        Object[][] links = {{"Browse", CategoriesF.class}, {"My Books", MyBooksParentFragment.class},
                {"Settings", UserSettingsFragment.class}, {"About", UserSettingsAboutFragment.class},
                {"Featured", PresentationParentFragment.class}};
        for (Object[] link : links) {
            app.menu((String) link[0]);
            // The content is checked only after the left drawer is no longer visible.
            app.waitFor("the menu closed", 10000, () -> !drawers(app).isDrawerVisible(Gravity.LEFT));
            // Compares getClass() with equals, so a subclass of the expected fragment would fail.
            assertEquals(link[1], content(fca).getClass());
        }
        // The menu's Filters entry closes the menu and opens the filters.
        app.menu(fca.getString(R.string.filters));
        app.waitFor("the menu closed and the filters open", 10000,
                () -> !drawers(app).isDrawerVisible(Gravity.LEFT) && drawers(app).isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void filterDrawerChangesTheSourcesAndTheShelvesRefilter() throws Exception {
        AppDriver.server();
        final AppDriver app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
        // At least one audiobook must be on the shelves first, so that the change to ebooks only
        // can be seen afterwards.
        app.waitFor("audiobooks on the shelves", 20000, () -> shelves(app).contains(true));

        // Tapping the toolbar's filters item opens the right drawer; the test waits until it is
        // fully open.
        app.tap(app.current().findViewById(R.id.menu_filters));
        app.waitFor("the filters", 10000, () -> drawers(app).isDrawerOpen(Gravity.RIGHT));
        app.tap(app.current().getString(R.string.filter_audiobooks));
        app.tap(app.current().getString(R.string.filter_all_titles));
        // The last chosen format can't be taken away.
        app.tap(app.current().getString(R.string.filter_ebooks));
        assertTrue(((CheckBox) app.current().findViewById(R.id.filter_ebooks)).isChecked());
        // Prefs now holds exactly one search source, the ebook content type as a string.
        assertEquals(Collections.singletonList(SearchSource.CONTENT_TYPE_EBOOK.toString()), Prefs.getContentTypeSearchSources());

        // The second tap on the same item closes the drawer, after which the shelves refilter.
        app.tap(app.current().findViewById(R.id.menu_filters));
        // A list of just false means every Document left on the shelves is not an audiobook.
        app.waitFor("only ebooks on the shelves", 20000, () -> shelves(app).equals(Collections.singletonList(false)));
    }

    /**
     * The drawer layout of the current activity, read again on each call because the activity can
     * change.
     */
    private static DrawerLayout drawers(AppDriver app) {
        return (DrawerLayout) app.current().findViewById(R.id.drawer_layout);
    }

    /**
     * The fragment now in content_frame, or null if there is none.
     */
    private static android.support.v4.app.Fragment content(FragmentChangeActivity fca) {
        return fca.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Assumes that the view with the id is a TextView.
     */
    private static String text(FragmentChangeActivity fca, int id) {
        return ((TextView) fca.findViewById(id)).getText().toString();
    }

    /** Whether each kind of title on the shown shelves is an audiobook: [false, true] for both kinds. */
    private static List<Boolean> shelves(AppDriver app) {
        // Example: flags [true, false, true] sort to [false, true, true], and the LinkedHashSet
        // keeps the first of each, giving [false, true]; shelves with no Document give an empty
        // list.
        List<Boolean> kinds = new ArrayList<Boolean>();
        collect(app.current().findViewById(R.id.content_frame), kinds);
        Collections.sort(kinds);
        return new ArrayList<Boolean>(new java.util.LinkedHashSet<Boolean>(kinds));
    }

    /**
     * Adds, depth first, one flag for each Document item of each TwoWayAdapterView's adapter;
     * items of other types and a null adapter add nothing.
     */
    private static void collect(View v, List<Boolean> kinds) {
        if (v instanceof TwoWayAdapterView) {
            android.widget.Adapter adapter = ((TwoWayAdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof Document) {
                    kinds.add(ContentTypeHelper.isAudiobook((Document) adapter.getItem(i)));
                }
            }
        }
        // Recurses into every ViewGroup, including an adapter view itself, so shelves nested
        // inside other shelves are counted too.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), kinds);
            }
        }
    }
}
