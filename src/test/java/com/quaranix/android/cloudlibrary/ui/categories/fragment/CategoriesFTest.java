/*
 * Walks the Browse screen's categories: the grid of category names on each tab, the rows of covers
 * a name adds below it, sub-categories opened through a row's more button, a category's titles in
 * list form, and starring. browse signs in, opens Browse from the drawer, taps away the coach mark
 * and picks the FICTION tab, so every test starts from the same tab. A starred category is checked
 * on screen as an extra tab and in CatsHelper's stored map.
 */
package com.quaranix.android.cloudlibrary.ui.categories.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewInnerLevel;
import com.quaranix.android.cloudlibrary.ui.categories.helper.CatsHelper;

import com.quaranix.android.cloudlibrary.ui.views.BrowseScreen;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFTest {

    @Test
    public void browseTabsListCategoriesWithTheirSubcategoriesCoversAndShowAll() throws Exception {
        BrowseScreen s = browse();
        assertTrue(s.texts().containsAll(asList("FICTION", "NONFICTION", "JUVENILE FICTION", "Mystery", "Science Fiction", "Classics")));
        // Mystery's row is already present, holding its single cover.
        assertEquals(singletonList("d101"), s.covers("Mystery"));

        // A name of the grid adds its category to the list below, with its covers.
        s.tap("Science Fiction");
        s.app.waitFor("the science fiction covers", 20000, () -> singletonList("d103").equals(s.covers("Science Fiction")));

        s.tap("NONFICTION");
        assertTrue(s.texts().containsAll(asList("History", "Science", "Cooking", "Astronomy")));
        s.tap("Science");
        // Selecting Science adds its row; that row's more button then lists its sub-categories,
        // which load later.
        s.app.tap(s.inRow("Science", R.id.presentation_row_more_button));
        s.app.waitFor("the sub-category Astronomy", 20000, () -> s.texts().contains("Astronomy")
                && singletonList("d110").equals(s.covers("Astronomy")));

        // The list button replaces the covers with the category's titles, each with author and
        // status.
        s.app.tap(s.inRow("Astronomy", R.id.presentation_row_listview_button));
        s.app.waitFor("the category's titles", 20000, () -> singletonList("d110").equals(s.list()));
        assertTrue(s.texts().containsAll(asList("Astronomy", "Reading the Night Sky", "Imogen Vale", "Borrow")));
    }

    @Test
    public void aStarredCategoryGetsItsOwnTabUntilItIsUnstarred() throws Exception {
        BrowseScreen s = browse();
        s.app.tap(s.inRow("Mystery", R.id.presentation_row_favorite_button));
        // Going to Featured and back to Browse rebuilds the tabs so the star takes effect.
        s.drawer(R.string.featured);
        s.drawer(R.string.browse);
        // The starred tab comes first and shows the category with its covers.
        assertEquals(4, tabs(s));
        // Positions 3 and 4 follow the three category tab names: both the starred tab and its row
        // read Mystery.
        assertEquals(asList("Mystery", "Mystery"), s.texts().subList(3, 5));
        assertEquals(singletonList("d101"), s.covers("Mystery"));

        s.app.tap(s.inRow("Mystery", R.id.presentation_row_favorite_button));
        s.drawer(R.string.featured);
        s.drawer(R.string.browse);
        // After unstarring, three tabs remain and the texts again begin with the tab names.
        assertEquals(3, tabs(s));
        assertEquals(asList("FICTION", "NONFICTION", "JUVENILE FICTION", "Mystery", "Science Fiction"), s.texts().subList(0, 5));
    }

    @Test
    public void starringASubcategoryAgainKeepsItsName() throws Exception {
        BrowseScreen s = browse();
        s.tap("NONFICTION");
        s.tap("Science");
        s.app.tap(s.inRow("Science", R.id.presentation_row_more_button));
        s.app.waitFor("the sub-category Astronomy", 20000, () -> s.texts().contains("Astronomy"));
        for (int i = 0; i < 3; i++) {
            // on, off and on again, on the sub-category's own row
            for (View title : s.all(R.id.presentation_row_title_tv)) {
                // Titles are trimmed before comparing, and the star is looked up through the
                // title's parent view, its row.
                if ("Astronomy".equals(((TextView) title).getText().toString().trim())) {
                    s.app.tap(((View) title.getParent()).findViewById(R.id.presentation_row_favorite_button));
                    break;
                }
            }
        }
        List<String> names = new ArrayList<>();
        // CatsHelper holds the starred categories; after on, off and on exactly one remains, named
        // with its parent as 'Science: Astronomy' rather than plain Astronomy.
        for (ExpandableListViewInnerLevel starred : CatsHelper.getInstance().getCategories().values()) {
            names.add(starred.getName());
        }
        assertEquals(singletonList("Science: Astronomy"), names);
    }

    static int tabs(BrowseScreen s) {
        // Counts the pager adapter's pages, one per tab.
        return ((ViewPager) s.one(R.id.pager)).getAdapter().getCount();
    }

    static BrowseScreen browse() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.drawer(R.string.browse);
        // The coach-mark text is tapped away before anything else on the screen is touched.
        s.tap(s.app.current().getString(R.string.categores_coach_mark_text_top));
        // The screen opens on the tab shown last in this process.
        s.tap("FICTION");
        return s;
    }
}
