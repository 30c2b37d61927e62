/*
 * Supplies the fragments and tab titles for a tabbed pager of a user's books. The tab count and
 * titles come from the list passed in, and each position maps to a fixed kind of page: first the
 * reading list, second holds, second-to-last books of interest, last the return list, and history
 * for every tab between. Each fragment is created on first request and kept in a field or array
 * slot, so later requests for a position return the same instance while the adapter lives.
 * getPageIconResId gives an icon only to the second-to-last tab.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.quaranix.android.cloudlibrary.ui.categories.fragment.FixedFragmentStatePagerAdapter;
import com.zalneto.android.kindle.R;

import java.util.List;

public class MyBooksPagerAdapter extends FixedFragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private static final String TAG = "MyBooksPagerAdapter";
    private final List<String> titles;
    /**
     * Holds the list-type fragments at position minus one; with 5 titles only slots 0 to 2 are
     * ever filled and the rest stay null.
     */
    private final MyBooksListFragment[] fragments;
    private MyBooksReadingFragment readingList;
    private MyBooksReturnFragment returnList;

    public MyBooksPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = new MyBooksListFragment[titles.size()];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is removed through a transaction on the fragment's own manager, committed
        // before the base class handles the destroy.
        FragmentManager manager = ((Fragment) object).getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.remove((Fragment) object);
        trans.commit();
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment rc;

        // Branch order matters: position 1 is tested before size - 2, so with 3 titles position 1
        // is holds and there is no books-of-interest page. With 5 titles: 0 reading, 1 holds, 2
        // history, 3 books of interest, 4 return list.
        if (position == 0) {
            if (readingList == null) {
                readingList = new MyBooksReadingFragment();
            }
            rc = readingList;
        }
        else if (position == 1) { // holds
            final int fragmentPosition = position - 1;
            if (fragments[fragmentPosition] == null) {
                fragments[fragmentPosition] = MyBooksListFragment.getInstance(MyBooksListFragment.ListFragmentType.HOLD);
            }
            rc = fragments[fragmentPosition];
        }
        else if (position == titles.size() - 2) { // books of interest
            final int fragmentPosition = position - 1;
            if (fragments[fragmentPosition] == null) {
                fragments[fragmentPosition] = MyBooksListFragment.getInstance(MyBooksListFragment.ListFragmentType.BOOKS_OF_INTEREST);
            }
            rc = fragments[fragmentPosition];
        }
        else if (position == titles.size() - 1) { // return list
            if (returnList == null) {
                returnList = new MyBooksReturnFragment();
            }
            rc = returnList;
        }
        else {
            final int fragmentPosition = position - 1;
            if (fragments[fragmentPosition] == null) {
                fragments[fragmentPosition] = MyBooksListFragment.getInstance(MyBooksListFragment.ListFragmentType.HISTORY);
            }
            rc = fragments[fragmentPosition];
        }
        return rc;
    }

    @Override
    public int getPageIconResId(int position) {
        int iconResId = 0;
        if (position == titles.size() - 2) { // books of interest
            iconResId = R.drawable.ic_books_of_interest_flag_filled;
        }
        return iconResId;
    }
}
