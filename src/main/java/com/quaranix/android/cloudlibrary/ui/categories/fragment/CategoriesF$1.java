/*
 * On the pager adapter's first-shot callback, posts the tab restore so it runs later on the UI
 * thread.
 */
package com.quaranix.android.cloudlibrary.ui.categories.fragment;

class CategoriesF$1 implements CategoriesF.MyPagerAdapter.FirstShot {
   final CategoriesF outerFragment;

   CategoriesF$1(CategoriesF fragment) {
      this.outerFragment = fragment;
   }

   public void onFirstShot() {
      this.outerFragment._pager.post(new CategoriesF$1$1(this));
   }
}
