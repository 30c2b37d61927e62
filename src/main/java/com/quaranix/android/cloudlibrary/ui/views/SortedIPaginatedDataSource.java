package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedDataSource;
import com.utility.android.base.logging.AndroidLog;

import java.util.HashMap;

public abstract class SortedIPaginatedDataSource extends IPaginatedDataSource {

  private static final String TAG = "SortedIPaginatedDataSource";
  // Toggled when the same sort is selected again; isInvert() flips it for rating and date sorts.
  private boolean invert = false;
  /**
   * Stores the current type filter so that we can match the expected results.
   */
  private String filter;

  /**
   * Adapters for each document row, keyed by id.
   */
  protected HashMap<String, IPaginatedAdapter> presentationHashMap = new HashMap<String, IPaginatedAdapter>();

  protected boolean isFilter = false;

  protected SortedIPaginatedDataSource(Context context, int pageSize) {
    super(context, pageSize);
  }

  @Override
  public void saveState(String tag, Bundle bundle) {
    super.saveState(tag, bundle);
    Bundle b = bundle.getBundle(tag);
    if (b == null) {
      b = new Bundle();
    }
    // These keys share the tag's bundle with the subclass's row keys.
    b.putBoolean("invert", invert);
    b.putString("filter", filter);
    b.putBoolean("isFilter", isFilter);
    bundle.putBundle(tag, b);
  }

  @Override
  public void restoreState(String tag, Bundle bundle) {
    super.restoreState(tag, bundle);
    Bundle b = bundle.getBundle(tag);
    if (b != null) {
      invert = b.getBoolean("invert", false);
      filter = b.getString("filter");
      isFilter = b.getBoolean("isFilter", false);
    }
  }
  
  
  
  @Override
  public abstract void makeCall(int pageNumber, final IPageComplete onPageComplete);

  @Override
  public abstract View getSelect(ViewGroup parent);

  @Override
  public abstract View getLoading(ViewGroup parent);

  @Override
  public abstract View getView(ViewGroup parent);

  @Override
  public abstract void initializeView(View view);

  @Override
  public abstract void setValues(IPaginatedBusinessObject item, View view, int position) ;
  
  public abstract boolean hasMultipleDocumentRows();
  
  /**
   * Returns if the sort direction should be inverted.
   * @return
   */
  protected boolean isInvert() {
    boolean i = invert;
    // Rating and the two date sorts start inverted; title and author do not. With invert false,
    // "rating" gives true and "TITLE" gives false.
    if (filter != null && (filter.equals("rating")||filter.equals("PUBLICATION_DATE")||filter.equals("creationDate") )) {
      i = !i;
    }
    return i;
  }
  
  /**
   * Gets the current sort param.
   * @return
   */
  protected String getFilter() {
    return filter;
  }
  
  /**
   * Sets the current sort param.
   * @param filter
   */
  protected void setFilter(String filter) {
    this.filter = filter;
  }

  /**
   * These events are called from SortQuickActionIPaginatedDataSource when user is sub filtering (sorting) via the quick action.
   * 
   * @param filter
   * @param onPageComplete
   */
  public void filterResultSet(String filter, IPageComplete onPageComplete) {
    // Items are cleared and the callback run first, so the grid empties before page 0 of the new
    // sort arrives.
    this.isFilter = true;
    // first clear out the paginated data source.
    this.getItems().clear();
    // notify index that something has changed.
    onPageComplete.onWebServiceComplete();
    // This must run before filter is overwritten. Picking the same filter again flips invert; any
    // other filter, or null, resets it. For example, "rating" twice gives invert false, then true.
    this.invert = filter != null && filter.equals(this.filter) && !this.invert;
    // set the filter
    this.filter = filter;
    this.hideEmptyView();
    this.makeCall(0, onPageComplete);
  }

  public void notifyContentTypeChanged(IPageComplete onPageComplete) {
    // Unlike filterResultSet, the filter is kept and invert is always reset.
    this.isFilter = true;
    this.invert = false;
    this.getItems().clear();
    AndroidLog.i(TAG, "Has Multiple Document Rows: " + this.hasMultipleDocumentRows());
    if (this.hasMultipleDocumentRows()) {
      presentationHashMap.clear();
    }
    // Attach a temporary loading object for this type.
    this.addTemporaryLoadingObject();
    // The loading placeholder is added before this notify, so the grid shows it while page 0
    // loads.
    onPageComplete.onWebServiceComplete();
    this.hideEmptyView();
    this.makeCall(0, onPageComplete);
  }

}
