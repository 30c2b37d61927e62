package com.quaranix.android.cloudlibrary.ui.categories.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.astuetz.PagerSlidingTabStrip;
import com.quaranix.android.cloudlibrary.network.CategoriesAsyncTask;
import com.quaranix.android.cloudlibrary.ui.RootView;
import com.quaranix.android.cloudlibrary.ui.categories.bo.CategoriesInfo;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.fragment.CategoriesParentTabItemF;
import com.quaranix.android.cloudlibrary.ui.categories.helper.CatsHelper;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.response.GetCatalogContentCategoryRootsBySearchSourceResponse;
import com.utility.android.base.datacontract.shared.SearchResult;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The browse screen: a tab for each top category the library has, and a "my categories" tab once
 * the user has starred a category. The categories are fetched from the server the first time only;
 * after that CatsHelper keeps them, with the user's changes.
 */
public class CategoriesF extends Fragment implements RootView {

	private static final String TAG = "CategoriesF";

	/** The top categories that get a tab, in tab order, with their titles. */
	private static final String[] TAB_IDS = { CatsHelper.FICTION_CATEGORY, CatsHelper.NONFICTION_CATEGORY,
			CatsHelper.JUVENILE_FICTION_CATEGORY, CatsHelper.JUVENILE_NONFICTION_CATEGORY,
			CatsHelper.YOUNG_ADULT_FICTION_CATEGORY, CatsHelper.YOUNG_ADULT_NONFICTION_CATEGORY };
	private static final int[] TAB_TITLES = { R.string.categoriesTabFictionLabel, R.string.categoriesTabNonfictionLabel,
			R.string.categoriesTabJuvenileFictionLabel, R.string.categoriesTabJuvenileNonfictionLabel,
			R.string.categoriesTabYoungAdultFictionLabel, R.string.categoriesTabYoungAdultNonfictionLabel };

	/** The tab shown last; the screen opens on it again. */
	static int _tabsPosition = 0;

	ViewPager _pager;
	MyPagerAdapter _adapter;
	private PagerSlidingTabStrip _tabs;
	private Dialog _coachMark;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.categories, container, false);
		_tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		_pager = (ViewPager) v.findViewById(R.id.pager);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().setTitle(R.string.browse);
		if (CatsHelper.getInstance().hasInitiallyLoaded()) {
			setUpTabs();
		} else {
			loadCategories();
		}
	}

	private void setUpTabs() {
		List<String> wsIds = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		if (CatsHelper.getInstance().shouldLoadFavoritesTab()) {
			wsIds.add(CatsHelper.MY_CATEGORY);
			titles.add("");
		}
		CategoriesInfo info = CatsHelper.getInstance().getCategoriesInfo();
		GetCatalogContentCategoryRootsBySearchSourceResponse roots = info == null ? null : info.getCategoriesResponse();
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (roots == null || roots.getResult() == null || hasRoot(roots.getResult(), TAB_IDS[i])) {
				wsIds.add(TAB_IDS[i]);
				titles.add(getString(TAB_TITLES[i]));
			}
		}

		_adapter = new MyPagerAdapter(getChildFragmentManager(), wsIds, titles, new MyPagerAdapter.FirstShot() {
			public void onFirstShot() {
				// Posting makes the tab change run after the pager's current UI work.
				_pager.post(new Runnable() {
					public void run() {
						// Jumps without animation to the last tab saved in the static field.
						_pager.setCurrentItem(CategoriesF._tabsPosition, false);
					}
				});
			}
		});
		_pager.setAdapter(_adapter);

		_tabs.setTabPaddingLeftRight((int) getResources().getDimension(R.dimen.browse_tabbar_padding));
		_tabs.setTextSize((int) getResources().getDimension(R.dimen.browse_tabbar_textsize));
		_tabs.setViewPager(_pager);
		_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
				AndroidLog.w("CategoriesF", "onPageScrollStateChanged: " + state);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				AndroidLog.w("CategoriesF", "onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
			}

			/**
			 * The tab is kept in a static field shared by every instance, so it outlives this fragment. The
			 * adapter is then refreshed.
			 */
			public void onPageSelected(int position) {
				AndroidLog.w("CategoriesF", "onPageSelected: " + position);
				CategoriesF._tabsPosition = position;
				_adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Whether the library has the top category of a tab; the nonfiction tab gathers every root that
	 * is none of the named ones.
	 */
	private static boolean hasRoot(List<SearchResult> roots, String wsId) {
		for (SearchResult root : roots) {
			if (CatsHelper.NONFICTION_CATEGORY.equals(wsId) ? CatsHelper.getInstance().isNonFiction(root)
					: wsId.equalsIgnoreCase(root.getName())) {
				return true;
			}
		}
		return false;
	}

	private void loadCategories() {
		getActivity().setProgressBarIndeterminateVisibility(true);
		new CategoriesAsyncTask(getActivity()) {
			@Override
			public void onPostExecute(GetCatalogContentCategoryRootsBySearchSourceResponse result) {
				super.onPostExecute(result);
				if (result != null) {
					CatsHelper.getInstance().setCategoriesInfo(new CategoriesInfo(result, result.getFeaturedResult()));
				}
				if (!FragmentHelper.IsFragmentTooBusyForUpdate(CategoriesF.this)) {
					getActivity().setProgressBarIndeterminateVisibility(false);
					if (result != null) {
						setUpTabs();
					}
				}
			}
		}.start();
	}

	/**
	 * Shows the coach mark that explains the tabs, until the user has dismissed it once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Prefs.isCategoryIntroOn() && (_coachMark == null || !_coachMark.isShowing())) {
			showCoachMark();
		}
	}

	@Override
	public void onDestroyView() {
		if (_coachMark != null) {
			_coachMark.setOnDismissListener(null);
			_coachMark.dismiss();
			_coachMark = null;
		}
		super.onDestroyView();
	}

	private void showCoachMark() {
		final Dialog dialog = new Dialog(getActivity());
		_coachMark = dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.categories_coach_mark);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				Prefs.setCategoryIntroOn(false);
			}
		});
		dialog.findViewById(R.id.categories_coach_mark_master).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean isReadyToOpenNav() {
		return true;
	}

	@Override
	public boolean handleBack() {
		return false;
	}

	/**
	 * One CategoriesParentTabItemF per tab; the "my categories" tab shows a star instead of a
	 * title.
	 */
	static class MyPagerAdapter extends FixedFragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

		/**
		 * Told once, when the pager has made its first pages.
		 */
		interface FirstShot {
			void onFirstShot();
		}

		private final List<String> wsIds;
		private final List<String> titles;
		private FirstShot firstShot;

		MyPagerAdapter(FragmentManager fm, List<String> wsIds, List<String> titles, FirstShot firstShot) {
			super(fm);
			this.wsIds = wsIds;
			this.titles = titles;
			this.firstShot = firstShot;
		}

		@Override
		public Fragment getItem(int position) {
			return CategoriesParentTabItemF.getInstance(titles.get(position), wsIds.get(position));
		}

		@Override
		public int getCount() {
			return wsIds.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getPageIconResId(int position) {
			return CatsHelper.MY_CATEGORY.equals(wsIds.get(position)) ? R.drawable.ic_action_important : 0;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			if (firstShot != null) {
				FirstShot shot = firstShot;
				firstShot = null;
				shot.onFirstShot();
			}
		}
	}
}
