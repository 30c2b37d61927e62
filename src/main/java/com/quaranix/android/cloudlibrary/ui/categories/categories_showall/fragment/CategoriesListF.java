/*
 * Shows the full document list of one category with a title bar, a sort button and a button that
 * goes back. getInstance stores the category id and title as arguments, and onCreateView reads
 * them and inflates the views, including a separate empty-list view. The base class gets its data
 * source through getAdapter, which builds a CategoriesList for this category and empty view.
 * initExtraListViewSetUp then attaches the adapter's sort listener to the title and the sort
 * button.
 */
package com.quaranix.android.cloudlibrary.ui.categories.categories_showall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.ui.categories.categories_showall.adapter.CategoriesList;
import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.cloudlibrary.ui.views.FilterableSortableBaseChildDocument;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedListView;
import com.zalneto.android.kindle.R;

public class CategoriesListF extends FilterableSortableBaseChildDocument { 
	public static final String TAG = "CategoriesListF";
	private ImageButton gridViewIB;
	private ImageButton sortIB;
	
	
	private String categoryId;
	private String title;
	private TextView titleTV;
	private CategoriesList categoriesListAdapter;
	private View emptyView;

	public static CategoriesListF getInstance(String categoryId, String title) {
		CategoriesListF presFrag = new CategoriesListF();
		Bundle b = new Bundle();
		b.putString("categoryId", categoryId);
		b.putString("title", title);
		presFrag.setArguments(b);
		return presFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments exist only when the fragment was built through getInstance, and these keys
		// match the ones written there.
		categoryId=getArguments().getString("categoryId");
		title=getArguments().getString("title");

		View v = inflater.inflate(R.layout.presentation_show_all, container, false);
		
		RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.presentation_upper_layout);
		rl.setVisibility(View.VISIBLE);
		
		LV = (IPaginatedListView) v.findViewById(R.id.presentation_showall_lv);
		
		// LV is passed only for layout parameters; with false the empty view is not attached to
		// the list.
		emptyView = inflater.inflate(R.layout.empty_listview, LV, false);
			
		titleTV = (TextView) v.findViewById(R.id.presentation_row_title_tv);
	
		gridViewIB = (ImageButton)v.findViewById(R.id.presentation_gridview_button);
		sortIB = (ImageButton)v.findViewById(R.id.presentation_sort_button);
		sortIB.setTag(categoryId);
		
		titleTV.setText(title);
		titleTV.setTag(categoryId);
		
		
		gridViewIB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pressing the grid button pops the back stack, which leaves this list.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		return v;
	}



	@Override
	protected DocumentDataSource getRawAdapter() {
		return categoriesListAdapter;
	}

	@Override
	protected DocumentDataSource getAdapter() {
		// Created once and then reused. categoryId and emptyView must already be set by
		// onCreateView, or the adapter keeps nulls for good.
		if(categoriesListAdapter == null){
			categoriesListAdapter = new CategoriesList(getActivity(), categoryId, emptyView);
		}
		
		return categoriesListAdapter;
	}
	
	@Override
	protected String getIPAHashKey() {
		return categoryId;
	}



	@Override
	protected void initExtraListViewSetUp() {
		// Uses titleTV and sortIB, so this must run after onCreateView has assigned them;
		// getAdapter may create the adapter here.
		titleTV.setOnClickListener(getAdapter().getTitleSortOnClickListener());
		sortIB.setOnClickListener(getAdapter().getTitleSortOnClickListener());
	}


	@Override
	public View getEmptyView() {
		return emptyView;
	}
}
