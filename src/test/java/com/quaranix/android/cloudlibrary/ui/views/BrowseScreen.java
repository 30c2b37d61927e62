package com.quaranix.android.cloudlibrary.ui.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.Document;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import libraryserver.Library;
import libraryserver.LibraryServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the browse tests do on the screen as a patron would: sign in, open the featured shelves or
 * a drawer item, tap covers and menu entries, search from the action bar; and what they read back:
 * the titles a list holds and the patron's state at the server.
 */
public class BrowseScreen {
    public final AppDriver app = new AppDriver();
    public LibraryServer server;

    /** Signs the patron in and opens the featured shelves from the drawer the app opens with. */
    public static BrowseScreen signIn(String card, String pin) throws Exception {
        BrowseScreen s = new BrowseScreen();
        s.server = AppDriver.server();
        s.app.signIn("US", "Illinois", "Springfield Public Library", card, pin);
        s.drawer(R.string.featured);
        return s;
    }

    /** Shows all titles, not only those that can be borrowed now, from the filter drawer. */
    public void allTitles() {
        tap(R.id.menu_filters);
        tap(app.current().getString(R.string.filter_all_titles));
        tap(R.id.menu_filters);
    }

    /** The views with this id on screen (scrolled away or not), in screen order. */
    public List<View> all(int id) {
        return all(v -> v.getId() == id);
    }

    private List<View> all(Predicate<View> wanted) {
        List<View> out = new ArrayList<>();
        for (View root : app.windows()) {
            collect(root, wanted, out);
        }
        return out;
    }

    /** Collects the shown views, but not those of the pages beside a pager's current one. */
    private static void collect(View v, Predicate<View> wanted, List<View> out) {
        if (!v.isShown() || v.getParent() instanceof ViewPager && v.getLeft() != ((ViewPager) v.getParent()).getScrollX()) {
            return;
        }
        if (wanted.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), wanted, out);
            }
        }
    }

    private List<View> textViews() {
        return all(v -> v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0);
    }

    /** The lowest view with this id on screen: the details pop-in's rather than a list row's. */
    public View one(int id) {
        List<View> views = all(id);
        if (views.isEmpty()) {
            throw new AssertionError("No view " + id + " on screen: " + app.describe());
        }
        return views.get(views.size() - 1);
    }

    public void tap(int id) {
        app.tap(one(id));
        app.settle(300, 3000);
    }

    /** Taps the text on screen and lets the app answer. */
    public void tap(String text) {
        app.tap(text(text));
        app.settle(300, 3000);
    }

    /** The texts on screen (not those of pages beside the shown one), in screen order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View v : textViews()) {
            out.add(((TextView) v).getText().toString().trim());
        }
        return out;
    }

    /** The view on screen showing this text, topmost window first. */
    public TextView text(String text) {
        List<View> found = textViews();
        for (int i = found.size() - 1; i >= 0; i--) {
            if (((TextView) found.get(i)).getText().toString().trim().equals(text)) {
                return (TextView) found.get(i);
            }
        }
        throw new AssertionError("No '" + text + "' on screen: " + texts());
    }

    /** The view with this id in the shelf or category row with this title. */
    public View inRow(String title, int id) {
        View v = text(title);
        while (v.getId() != R.id.presentation_outer_layout) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /** The titles of the covers in the row with this title. */
    public List<String> covers(String title) {
        return ids(((TwoWayGridViewPaginated) inRow(title, R.id.presentation_row_twowaygridview)).getAdapter());
    }

    /** Opens the left drawer and taps one of its items. */
    public void drawer(int item) {
        app.menu(app.current().getString(item));
        app.settle(300, 3000);
    }

    /** Taps the cover at this position of the shelf row at this position. */
    public void cover(int row, int position) {
        ViewGroup covers = (ViewGroup) ((ViewGroup) all(R.id.presentation_row_twowaygridview).get(row)).getChildAt(0);
        app.tap(covers.getChildAt(position));
        app.settle(300, 3000);
    }

    /** Taps the search action, types the query and submits it. */
    public void search(String query) {
        SearchView field = find(app.current().getWindow().getDecorView(), SearchView.class);
        if (field == null || !field.isShown()) {
            app.tap(one(R.id.menu_search));
            field = find(app.current().getWindow().getDecorView(), SearchView.class);
        }
        field.setQuery(query, true);
        app.settle(300, 3000);
    }

    /** Opens the sort menu of the list and picks an entry. */
    public void sortBy(int entry) {
        tap(R.id.presentation_sort_button);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        String wanted = app.current().getString(entry);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().endsWith(wanted)) {
                items.getChildAt(i).performClick();
                app.settle(300, 3000);
                return;
            }
        }
        throw new AssertionError("No sort entry " + wanted);
    }

    /** The text of the status button of the details pop-in (the lowest one on screen). */
    public String status() {
        return ((TextView) one(R.id.document_details_button_two)).getText().toString();
    }

    /** The ids of the titles an adapter holds, in order. */
    public static List<String> ids(Adapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Document) {
                ids.add(((Document) adapter.getItem(i)).getDocumentID());
            }
        }
        return ids;
    }

    /** The titles of the covers of a shelf row. */
    public List<String> row(int row) {
        return ids(((TwoWayGridViewPaginated) all(R.id.presentation_row_twowaygridview).get(row)).getAdapter());
    }

    /** The titles of the shown list of titles (show all, a category, search hits). */
    public List<String> list() {
        return ids(((android.widget.ListView) one(R.id.presentation_showall_lv)).getAdapter());
    }

    /** The signed-in patron's status of a title at the server: LOAN, CAN_LOAN, HOLD, WISH... */
    public String serverStatus(String documentId) {
        Library lib = server.library();
        return lib.status(lib.patron(Globals.getInstance().getToken()), lib.title(documentId));
    }

    /** The signed-in patron's own marks on a title at the server: favorite, stars. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> serverMarks(String documentId) {
        Library lib = server.library();
        return (Map<String, Object>) lib.document(lib.patron(Globals.getInstance().getToken()), lib.title(documentId))
                .get("personalVotes");
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
