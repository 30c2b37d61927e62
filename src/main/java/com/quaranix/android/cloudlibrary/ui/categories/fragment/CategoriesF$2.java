/*
 * Listens to the categories pager and logs each scroll event at warning level. When a page is
 * selected, it records the index and asks the pager adapter to refresh.
 */
package com.quaranix.android.cloudlibrary.ui.categories.fragment;

import android.support.v4.view.ViewPager;

import com.utility.android.base.logging.AndroidLog;

class CategoriesF$2 implements ViewPager.OnPageChangeListener {
   final CategoriesF outerFragment;

   CategoriesF$2(CategoriesF fragment) {
      this.outerFragment = fragment;
   }

   public void onPageScrollStateChanged(int state) {
      AndroidLog.w("CategoriesF", "onPageScrollStateChanged: " + state);
   }

   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      AndroidLog.w("CategoriesF", "onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
   }

   public void onPageSelected(int position) {
      AndroidLog.w("CategoriesF", "onPageSelected: " + position);
      // This static field is shared by all CategoriesF instances, and CategoriesF$1$1 reads it to
      // restore the tab.
      CategoriesF._tabsPosition = position;
      this.outerFragment._adapter.notifyDataSetChanged();
   }
}
