package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;

import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.logging.AndroidLog;

/**
 * Loads pages from the IPaginatedAdapter's data source when the last item is displayed.
 * 
 */
public class TwoWayGridViewPaginated extends TwoWayGridView {

  private static final String TAG = "TwoWayGridViewPaginated";

  /**
   * Set from startLoad's result in shouldLoad and cleared after every data change.
   */
  private boolean _isLoading = false;

  // 22 start
  // 44 end
  private int _side = 22;

  public TwoWayGridViewPaginated(Context context) {
    super(context);
    init();
  }

  public TwoWayGridViewPaginated(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TwoWayGridViewPaginated(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  // can be called when adding items or removing items.
  @Override
  protected void handleDataChanged() {
    // Runs only after a load started by shouldLoad. With _side 22, the selection moves back one
    // page, e.g. top 40 and page size 20 select 20; a target outside [0, count) is skipped.
    // shouldLoad only ever sets 22.
    if (_isLoading) {
      int top = getFirstVisiblePosition();
      int move = 0;

      if (_side == 22) {
        move = top - getPaginationAdapter().getPageSize();
      }
      else if (_side == 44) {
        move = getPaginationAdapter().getPageSize() + top;
      }

      if (move < getPaginationAdapter().getCount() && move >= 0) {
        setSelection(move);
      }
    }
    else if (getPaginationAdapter() != null && getPaginationAdapter().getDataSource() != null
        && getPaginationAdapter().getDataSource().getCurPosition() > 0) {
      this.setSelection(getPaginationAdapter().getDataSource().getCurPosition());
    }

    super.handleDataChanged();
    // Clearing after every change lets the next scroll start another load.
    this._isLoading = false;
  }

  /**
   * Sets up the click and scroll listeners.
   */
  private void init() {
    // onPaginationSelected is interested in this for pagination purposes
    super.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        TwoWayGridViewPaginated.this.onPaginationSelected(position);
      }
    });
    // Determines if the pagination adapter should page in more elements.
    this.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (getPaginationAdapter() != null && getPaginationAdapter().getDataSource() != null) {

          // The first visible position is stored so handleDataChanged can reselect it later.
          getPaginationAdapter().getDataSource().setCurPosition(firstVisibleItem);
        }

        TwoWayGridViewPaginated.this.shouldLoad();
      }
    });
  }

 
  private boolean shouldLoad() {
    if (getPaginationAdapter() != null) {
      // skip loading if a load is already going or the adapter holds a single item.
      if (_isLoading != true && getPaginationAdapter().getCount() != 1) {
        AndroidLog.v(TAG, "Is Last Item Visible: " + isLastItemVisible());

        if (isLastItemVisible()) {
          _side = 22;
          // If startLoad returns false, the flag stays off and the next change does no
          // repositioning.
          _isLoading = getPaginationAdapter().startLoad();
        }
      }
    }
    // The result is always false and is not used.
    return false;
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
    setTranscriptMode(0);
  }

  public IPaginatedAdapter getPaginationAdapter() {
    // This throws if the adapter set is not an IPaginatedAdapter.
    return (IPaginatedAdapter) super.getAdapter();
  }

  /**
   * Wraps the listener so that clicks on pagination items are handled here and only
   * clicks on data items reach the given listener.
   */
  @Override
  public void setOnItemClickListener(final TwoWayAdapterView.OnItemClickListener listener) {
    // Replaces the default listener from init. Load and loading items are still handled by
    // onPaginationSelected and never reach the caller.
    super.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(TwoWayAdapterView<?> av, View v, int pos, long id) {
        // if onPaginationSelected has given this item a chance to act, it will return true, so we stop.
        boolean isPageItem = onPaginationSelected(pos);
        if (!isPageItem) {
          listener.onItemClick(av, v, pos, id);
        }
      }
    });
  }

  public boolean isLastItemVisible() {
    boolean result = false;

    if (getPaginationAdapter() != null && getPaginationAdapter().getCount() > 0) {
      Log.v(TAG, "getPaginationAdapter().getCount(): " + getPaginationAdapter().getCount());
      Log.v(TAG, "getLastVisiblePosition(): " + getLastVisiblePosition());

      // With 30 items, the last index is 29, so last visible position 29 or more counts as
      // visible.
      if (getPaginationAdapter().getCount() - 1 <= getLastVisiblePosition()) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Returns true if the clicked item is a pagination item (load dialog or loading item).
   */
  private boolean onPaginationSelected(int pos) {
    boolean result = true;

    Log.d(TAG, "onPaginationSelected !");
    // getItem must return non-null for any clickable position.
    IPaginatedBusinessObject item = getPaginationAdapter().getItem(pos);
    // we only start load up if we're not already loading things due to paging on demand and the current item is the loading dialog
    if (getPaginationAdapter().getLoadDynamically() == false && item.isLoadDialog() && !item.isLoading()) {
      Log.v(TAG, "onPaginationSelected Start Load!");
      getPaginationAdapter().startLoad();
    }
    else if (item.isLoadDialog() || item.isLoading()) {
      Log.v(TAG, "onPaginationSelected Is Loaded or Loading!");
    }
    else {
      result = false;
    }

    return result;
  }

}
