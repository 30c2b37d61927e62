/*
 * Moves the outer fragment's pager to the tab index saved in CategoriesF._tabsPosition, without
 * animation.
 */
package com.quaranix.android.cloudlibrary.ui.categories.fragment;

class CategoriesF$1$1 implements Runnable {
   final CategoriesF$1 outerListener;

   CategoriesF$1$1(CategoriesF$1 listener) {
      this.outerListener = listener;
   }

   public void run() {
      this.outerListener.outerFragment._pager.setCurrentItem(CategoriesF._tabsPosition, false);
   }
}
