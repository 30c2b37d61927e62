/*
 * Shows one workspace's categories as a grid of top-level category names above an expandable list
 * of category groups. Each view has a paginated adapter that either requests page 0 from a service
 * or restores its items from the saved Bundle. Tapping a grid item toggles a category filter and
 * adds or removes the matching group in the list. Tapping a group header expands it, fetching
 * subcategories first if it has none, and the favorite button adds categories to or removes them
 * from "MY CATEGORY". onCreate must read wsId before onViewCreated builds the adapters, because
 * the adapters and every state key depend on it.
 */
package com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.quaranix.android.cloudlibrary.network.SubCategoriesAsyncTask;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.adapter.CategoryNameAdapter;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.adapter.ExpandableCategories;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewInnerLevel;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewTopLevel;
import com.quaranix.android.cloudlibrary.ui.categories.helper.CatsHelper;
import com.quaranix.android.cloudlibrary.ui.views.FilterableBaseChildDocument;
import com.quaranix.android.cloudlibrary.ui.views.SortedIPaginatedDataSource;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.quaranix.android.uipaginatedlistlibrary.IExpandable.IExpandablePaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedExpandableListView;
import com.utility.android.base.datacontract.response.GetChildrenBySearchSourceResponse;
import com.utility.android.base.datacontract.shared.SearchResult;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;

public class CategoriesTabItemF extends FilterableBaseChildDocument {
	protected static final String TAG = "ExpandableListViewTabItem";

	private GridView _categoryNameGV;
	private IPaginatedExpandableListView _expandableListView;
	private ExpandableCategories _expandableListViewAdapter;
	private IExpandablePaginatedAdapter _expandableListViewIPA;
	private CategoryNameAdapter _categoryNameAdapter;
	private IPaginatedAdapter _categoryNameIPA;

	/**
	 * Workspace id from the arguments, used by both adapters and as the suffix of every
	 * saved-state key.
	 */
	String wsId;
	boolean blockListeners = false;

	private static final String LIST_KEY = "EXPANDABLELISTVIEW";

	public static CategoriesTabItemF getInstance(String wsId) {
		 CategoriesTabItemF elvti = new  CategoriesTabItemF();
		 Bundle b = new Bundle();
		 b.putString("wsId", wsId);
		 elvti.setArguments(b);
		 return elvti;
	}

	/**
	 * Appending wsId gives each workspace its own key, for example "EXPANDABLELISTVIEW" plus "A1"
	 * gives "EXPANDABLELISTVIEWA1".
	 */
	public String getListKey() {
		return LIST_KEY+ wsId;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wsId = getArguments().getString("wsId");
    }
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v=inflater.inflate(R.layout.expandablelist, container, false); 
		_categoryNameGV  = (GridView)v.findViewById(R.id.categories_title_list);
		_expandableListView = (IPaginatedExpandableListView) v.findViewById(R.id.expandable_list);
		_expandableListView.setChildIndicator(null);
		_expandableListView.setGroupIndicator(null);
		// Automatic view state saving is turned off for both views, so state comes back only
		// through the keyed saveMe/restoreState calls below.
		_expandableListView.setSaveEnabled(false);
		_categoryNameGV.setSaveEnabled(false);
	    return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The adapter exists only after onViewCreated, so if state is saved before the view is
		// built, the list state is skipped rather than saved half-built.
		if(_expandableListViewAdapter !=null){
			_expandableListView.saveMe(getListKey(), outState);
			_expandableListViewAdapter.saveState(getListKey(), outState);
		}
		if(getCatsTopList()!=null)
		getCatsTopList().saveState(getCatsTopListKey(), outState);
	}
	
	private String getCatsTopListKey(){
		// Derived from the list key, for example "EXPANDABLELISTVIEWA1CATS_TOP_LIST", so grid
		// state and list state never overwrite each other.
		return getListKey() +"CATS_TOP_LIST";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	    // Both setups use the views found in onCreateView, and INotifyDataSetChanged later relies
	    // on both adapters being in place.
	    setUpCategoryNameGrid(savedInstanceState);
	    setUpExpandableCategories(savedInstanceState);
	}

	private void setUpExpandableCategories(Bundle savedInstanceState) {
		_expandableListViewAdapter = new ExpandableCategories(getActivity(), wsId, getParent().getDocumentImageItemClickListener(),
	    		new GroupControlOnClickListener(), new FavoriteOnClickListener());
		// Adds a loading placeholder that stays visible until the first page arrives.
		_expandableListViewAdapter.addTemporaryLoadingObject();
	    _expandableListViewIPA = new IExpandablePaginatedAdapter(_expandableListViewAdapter);
	    // A fresh start attaches the adapter and requests page 0. On restore, the data is restored
	    // before setAdapter so the adapter starts with its items, and the list view's own state is
	    // applied only after the adapter is attached.
	    if(!IPaginatedDataSource.hasRestorableState(getListKey(), savedInstanceState)){
	        _expandableListView.setAdapter(_expandableListViewIPA);
		    _expandableListViewAdapter.makeCall(0, _iPageComplete);
	    }else{
	    	_expandableListViewAdapter.restoreState(getListKey(), savedInstanceState);
			_expandableListView.setAdapter(_expandableListViewIPA);
			_expandableListView.restoreMe(getListKey(), savedInstanceState);
	    }
	    
	}

	/**
	 * Refreshes the grid when its page finishes loading, but only while FragmentHelper reports
	 * that the fragment can still take updates.
	 */
	private IPageComplete _iPageCompleteDisplayNameCats = new IPageComplete(){

		@Override
		public void onWebServiceComplete() {
			if (!FragmentHelper.IsFragmentTooBusyForUpdate(CategoriesTabItemF.this)) {
				_categoryNameIPA.notifyDataSetChanged();
			}
			
		}
    };
	private void setUpCategoryNameGrid(Bundle savedInstanceState) {
		
		_categoryNameAdapter = new CategoryNameAdapter(getActivity(), wsId);
		_categoryNameIPA = new IPaginatedAdapter(_categoryNameAdapter);
		_categoryNameGV.setOnItemClickListener(new CategoryGridItemClickListener());
		// Follows the same fresh-or-restore split as the expandable list, keyed by
		// getCatsTopListKey.
		if(!IPaginatedDataSource.hasRestorableState(getCatsTopListKey(), savedInstanceState)){
			_categoryNameGV.setAdapter(_categoryNameIPA);
		    _categoryNameAdapter.makeCall(0, _iPageCompleteDisplayNameCats);
		}else{
			_categoryNameAdapter.restoreState(getCatsTopListKey(),savedInstanceState);
			_categoryNameGV.setAdapter(_categoryNameIPA);
		}
	}

	public String getWSId(){
		return wsId;
	}

	public class CategoryGridItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ExpandableListViewTopLevel elvtl = (ExpandableListViewTopLevel)_categoryNameIPA.getItem(position);
			
			// The returned flag decides the list change: true removes the matching group, false
			// inserts the tapped category as a new group.
			boolean remove = CatsHelper.getInstance().toggleCategoryFilter(wsId, elvtl);
			
			if (remove){
				// Scans for the first item whose group id matches case-insensitively, removes only
				// that one, and skips null entries.
				for (int i = 0; i < _expandableListViewIPA.getDataSource().getItems().size(); i++) {
					if (_expandableListViewIPA.getDataSource().getItems().get(i) != null
							&& _expandableListViewIPA.getDataSource()
							.getItems().get(i).getGroupWSId()
							.equalsIgnoreCase(elvtl.getGroupWSId())) {
						 _expandableListViewIPA.getDataSource()
								.getItems().remove(i);
						break;
					}
				}
			}
			else {
				// Inserting at index 0 puts the newly filtered category at the top of the list.
				_expandableListViewIPA.getDataSource()
				.getItems().add(0, elvtl);
			}
			
			INotifyDataSetChanged();
		}
	}
	
	public class GroupControlOnClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag holds the group's position in the data source.
			final int pos = (Integer) v.getTag();
			final ExpandableListViewTopLevel topLevel = (ExpandableListViewTopLevel) _expandableListViewIPA.getDataSource().getItems().get(pos);
			if (_expandableListViewIPA.getDataSource().getItems().get(pos) != null) {
				if (_expandableListView.isGroupExpanded(pos)) {
					_expandableListView.collapseGroup(pos);
					topLevel.setExpanded(false);
				} else {

					// Only a group with no loaded children goes to the service. If it also has
					// nothing more to load, the tap does nothing.
					if (topLevel.getChildren() == null
							|| topLevel.getChildren().isEmpty()) {

						//if user is allowed to load more - get more from a service
						if (topLevel.isHasMoreToLoad()) {
							new SubCategoriesAsyncTask(getActivity(),
									topLevel.getGroupWSId(), 1, 0, -1) {
								@Override
								public void onPostExecute(
										GetChildrenBySearchSourceResponse result) {
									super.onPostExecute(result);
									
									// The response arrives asynchronously, so the fragment may
									// already be busy or gone. In that case the result is dropped.
									if (!FragmentHelper.IsFragmentTooBusyForUpdate(CategoriesTabItemF.this)) {
										
										ArrayList<IPaginatedBusinessObject> subCategories = new ArrayList<IPaginatedBusinessObject>();
										for(SearchResult subCategory :result.getResult()){
											ExpandableListViewInnerLevel ex = new ExpandableListViewInnerLevel();
											ex.setWsId(subCategory.getID());
											ex.setName(subCategory.getName());
											ex.setNumericId(subCategory.getId());
											ex.setSize(subCategory.getSize());
											subCategories.add(ex);
										}
										
										if (_expandableListViewIPA.getDataSource() != null && _expandableListView != null) {
											// The group is looked up again because grid taps can
											// insert or remove groups while the request runs,
											// which would make pos stale. If the group is no
											// longer present (index -1), the children are
											// discarded.
											int groupPos = _expandableListViewIPA.getDataSource().getItems().indexOf(topLevel);
											if (groupPos >= 0) {
												topLevel.setChildren(subCategories);
												topLevel.setExpanded(true);
												_expandableListView.expandGroup(groupPos);
											}
										}
									}

								}

							}.start();
						}
					} else {
						// Children are already loaded, so the group expands without a service
						// call.
						_expandableListView.expandGroup(pos);
						topLevel.setExpanded(true);

					}
				}
			}

		}
	}

	public class FavoriteOnClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both positions are stored as view tags keyed by string resource ids. A child
			// position of -1 means the button belongs to the group header itself.
			int groupPosition = (Integer) v.getTag(R.string.expandable_group_position);
			int childPosition = (Integer) v.getTag(R.string.expandable_child_position);
			ExpandableListViewInnerLevel inner = null;

			ExpandableListViewTopLevel topLevel = (ExpandableListViewTopLevel) _expandableListViewIPA
					.getDataSource().getItems().get(groupPosition);

			boolean isChecked = false;
			
			if(childPosition == -1) {
				// isChecked holds the new state, the opposite of what CatsHelper currently
				// records.
				isChecked = !CatsHelper.getInstance().isChecked(topLevel.getGroupWSId());
				
				// Wraps the group in an inner-level object so that header and child favorites go
				// through the same add and remove calls. Its parent is set to this tab's wsId.
				inner = new ExpandableListViewInnerLevel();
				inner.setWsId(topLevel.getGroupWSId());
				inner.setName(topLevel.getDisplayName());
				inner.setNumericId(topLevel.getId());
				inner.setParent(wsId);
			}
			else {
				inner = (ExpandableListViewInnerLevel) (topLevel.getChildren().get(childPosition));
				isChecked = !CatsHelper.getInstance().isChecked(inner.getWsId());
				// Prefixes the group name only once. For example, group "Fiction" and child
				// "Horror" give "Fiction: Horror", and a second tap does not produce "Fiction:
				// Fiction: Horror".
				if (!inner.getName().startsWith(topLevel.getName() + ": ")) {
					inner.setName(topLevel.getName() + ": " + inner.getName());
				}
			}

	        ImageButton favoriteButton = (ImageButton) v;

	        // Checking a category swaps in the filled icon, records the category, and adds it to
	        // the "MY CATEGORY" filter.
	        if(isChecked) {
	         	favoriteButton.setImageResource(R.drawable.ic_action_important);
	        	CatsHelper.getInstance().addCategory(inner);
	        	
	        	CatsHelper.getInstance().addCategoryFilter("MY CATEGORY", inner);
	        }
	        else {
	        	// Unchecking a category reverses all three steps.
	        	favoriteButton.setImageResource(R.drawable.ic_action_not_important);
	        	CatsHelper.getInstance().removeCategory(inner);
	        	
	        	CatsHelper.getInstance().removeCategoryFilter("MY CATEGORY", inner);
	        	
	        	// if this is already in 'my categories', remove it
	        	if (wsId.equals("MY CATEGORY")) {
	        		// In the "MY CATEGORY" tab, unfavoriting removes the matching grid entry and
	        		// the whole group at groupPosition, whether the tap came from the header or a
	        		// child. The early return then skips nothing further.
	        		for (int i = 0; i < _categoryNameIPA.getDataSource().getItems().size(); i++) {
		        		ExpandableListViewTopLevel iv = (ExpandableListViewTopLevel) 
		        				_categoryNameIPA.getDataSource().getItems().get(i);
		        		if (iv.getGroupWSId().equals(topLevel.getGroupWSId())) {
		        			_categoryNameIPA.getDataSource().getItems().remove(i);
		        			break;
		        		}
		        	}
	        		
	        		_expandableListViewIPA.getDataSource().getItems().remove(groupPosition);
	        		
	    			INotifyDataSetChanged();
	    			
	    			return;
	        	}
	        }

		}
	}
	
    @Override
    public void INotifyDataSetChanged()
    {
    	// Refreshes both adapters and clears focus from the list.
    	_categoryNameIPA.notifyDataSetChanged();
    	
    	_expandableListViewIPA.notifyDataSetChanged(_expandableListView);
    	_expandableListView.clearFocus();
    	// setSelection is posted so that it runs after the list has handled the changed data,
    	// scrolling back to the first group.
    	_expandableListView.post(new Runnable() {
    		@Override
            public void run() {
    			_expandableListView.setSelection(0);
            }
        });
    }
    
	/**
	 * Sorting from the base class is applied to the expandable list's adapter.
	 */
	@Override
	protected SortedIPaginatedDataSource getSortableDocumentDataSource() {
		return _expandableListViewAdapter;
	}

	/**
	 * Returns the grid adapter, which is null until onViewCreated runs; onSaveInstanceState checks
	 * for that.
	 */
	@Override
	protected CategoryNameAdapter getCatsTopList() {
		return _categoryNameAdapter;
	}



}
