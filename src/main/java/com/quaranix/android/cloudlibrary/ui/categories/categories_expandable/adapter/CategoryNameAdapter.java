/*
 * Supplies category rows for a list that holds everything in a single page. wsId chooses the
 * source. "MY CATEGORY" builds rows synchronously from CatsHelper's stored categories.
 * "NONFICTION" loads root categories and keeps those CatsHelper classes as nonfiction. Any other
 * value loads the children of that category ID. Each successful load clears the temp store and
 * items, adds ExpandableListViewTopLevel rows, calls finishedParsing and then the page callback. A
 * failed remote load calls only the callback and leaves earlier rows in place. setValues colours a
 * row aqua when CatsHelper reports it as the selected filter for this wsId.
 */
package com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.network.CategoriesAsyncTask;
import com.quaranix.android.cloudlibrary.network.SubCategoriesAsyncTask;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewInnerLevel;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewTopLevel;
import com.quaranix.android.cloudlibrary.ui.categories.helper.CatsHelper;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedDataSource;
import com.utility.android.base.datacontract.response.GetCatalogContentCategoryRootsBySearchSourceResponse;
import com.utility.android.base.datacontract.response.GetChildrenBySearchSourceResponse;
import com.utility.android.base.datacontract.shared.SearchResult;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.WordUtils;

public class CategoryNameAdapter extends IPaginatedDataSource {

	/**
	 * Field initializers run after the super constructor, so getContext() is already available to
	 * resolve these colours once per adapter.
	 */
	private final int colorBlack = getContext().getResources().getColor(R.color.black) ;
	private final int colorAqua = getContext().getResources().getColor(R.color.new_aqua) ;
	
	private final String wsId ;
	
	/**
	 * Given to the base class as the page size. Together with a single page, this lets the list
	 * hold up to 200 rows from one call.
	 */
	private static final int PAGE_SIZE = 200 ;
	
	private static final int NUMBER_OF_PAGES = 1 ;
	
	public CategoryNameAdapter(Context context, String wsId) {
		super(context, PAGE_SIZE);
		this.wsId = wsId ;
		setNumOfPages(NUMBER_OF_PAGES);
	}

	@Override
	public void makeCall(int pageToLoad, final IPageComplete iPageComplete) {
		// Make call without pagination: all items are loaded as a single page
		setNumOfPages(NUMBER_OF_PAGES);
		// pageToLoad is ignored, and the loading page is always set to 1.
		setCurrentLoadingPage(NUMBER_OF_PAGES);
		
		// A null wsId makes this String switch throw NullPointerException.
		switch (wsId) {
		case "MY CATEGORY" :
			Collection<ExpandableListViewInnerLevel> cats = CatsHelper.getInstance().getCategories().values();
			// Both stores are cleared before re-adding, so repeated calls rebuild the list instead
			// of appending duplicates.
			getTempStore().clear();
			getItems().clear();
			for (ExpandableListViewInnerLevel cat : cats) {
				add(ExpandableListViewTopLevel.convert(cat)) ;
			}
			finishedParsing();
			iPageComplete.onWebServiceComplete();
			
			break;
		case "NONFICTION" :
			loadNonFictionData(iPageComplete) ;
			
			break;
		default:
			// Load sub categories
			new SubCategoriesAsyncTask(getContext(), wsId, 1, 0, -1) {
	
				@Override
				public void onPostExecute(GetChildrenBySearchSourceResponse categoryResult) {
					super.onPostExecute(categoryResult);
					// Only a non-null result without an error replaces the items. Otherwise the
					// list keeps its earlier contents. Completion is signalled either way.
					if (categoryResult != null && categoryResult.getError() == null) {
						getTempStore().clear();
						getItems().clear();
						for (SearchResult searchResult : categoryResult.getResult()) {
							// The server name is used unchanged as the display name. The
							// nonfiction path, by contrast, re-capitalizes it.
							addTopLevelCategoryAsChild(searchResult, searchResult.getName());
						}
						
						finishedParsing() ;
						
						iPageComplete.onWebServiceComplete();
					} else {
						iPageComplete.onWebServiceComplete();
					}
				}
				
			}.start() ;
			break;
		}
	}

	@Override
	public View getView(ViewGroup vg) {
		return getLayoutInflater().inflate(R.layout.category_name_row, vg, false);
	}

	@Override
	public View getLoading(ViewGroup vg) {
		return getLayoutInflater().inflate(R.layout.list_pagination_load, vg, false);
	}

	@Override
	public View getSelect(ViewGroup vg) {
		return getLayoutInflater().inflate(R.layout.list_pagination_select, vg, false);
	}

	@Override
	public void initializeView(View row) {
		// A holder is created once per inflated row and stored as its tag. groupWSId stays null
		// until setValues binds a category.
		CategoryGridViewHolder vh = new CategoryGridViewHolder();
		vh.categoryTitleTV = (TextView) row.findViewById(R.id.category_name_row_tv);
		vh.groupWSId = null;
		row.setTag(vh);

	}

	@Override
	public void setValues(IPaginatedBusinessObject group, View row, int groupPosition) {
		
		CategoryGridViewHolder vh = (CategoryGridViewHolder) row.getTag();
		ExpandableListViewTopLevel topLevel = (ExpandableListViewTopLevel) group;
		
		vh.categoryTitleTV.setText(topLevel.getDisplayName());
		vh.groupWSId = topLevel.getGroupWSId();
		// The check is made against this adapter's wsId, so the same category can be highlighted
		// under one parent and not under another.
		boolean isHighlightedBlue = CatsHelper.getInstance().isSelectedFilterCategory(wsId, topLevel.getGroupWSId()) ;
		
		if (isHighlightedBlue) {
			vh.categoryTitleTV.setTextColor(colorAqua);
		} else {
			vh.categoryTitleTV.setTextColor(colorBlack);
		}
	}

	@Override
	public View getEmptyView() {
		return null;
	}
	
	private void addTopLevelCategoryAsChild(SearchResult searchResult, String displayName) {
		ExpandableListViewTopLevel topCat = new ExpandableListViewTopLevel();
		topCat.setChildren(new ArrayList<ExpandableListViewInnerLevel>());
		// hasMoreToLoad is true only when the children ID list is non-null and non-empty. The
		// children list starts empty.
		topCat.setHasMoreToLoad((searchResult.getChildrenIDs() != null && searchResult.getChildrenIDs().size() > 0));
		topCat.setGroupWSId(searchResult.getID());
		topCat.setName(displayName);
		topCat.setSize(searchResult.getSize());
		add(topCat);
	}
	
	private void loadNonFictionData(final IPageComplete iPageComplete) {
		new CategoriesAsyncTask(getContext()) {
			@Override
			public void onPostExecute(GetCatalogContentCategoryRootsBySearchSourceResponse result) {
				super.onPostExecute(result);
				// Only a null result skips the rebuild. The error field is not checked on this
				// path.
				if (result != null) {
					getTempStore().clear();
					getItems().clear();

					for (SearchResult sr : result.getResult()) {

						if (CatsHelper.getInstance().isNonFiction(sr)) {
							ExpandableListViewTopLevel ex1 = new ExpandableListViewTopLevel();
							ex1.setHasMoreToLoad(sr.getChildrenIDs() != null && !sr.getChildrenIDs().isEmpty());
							ex1.setGroupWSId(sr.getID());
							// The name is lower-cased first, so capitalizeFully turns "SCIENCE
							// FICTION" into "Science Fiction".
							ex1.setName(WordUtils.capitalizeFully(sr.getName().toLowerCase()));
							ex1.setSize(sr.getSize());
							ex1.setChildren(new ArrayList<ExpandableListViewInnerLevel>()) ;
							add(ex1) ;
						}
					}
					
					finishedParsing() ;
					
					iPageComplete.onWebServiceComplete();
				} else {
					iPageComplete.onWebServiceComplete();
				}
			}
		}.start();
	}

}
