package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quaranix.android.cloudlibrary.ui.presentation.PresentationDocumentsAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * This class extends from a PaginatedDataSource to add all of the functionality
 * provided by quick actions for sorting sub lists.
 * 
 */
public abstract class SortQuickActionIPaginatedDataSource extends SortedIPaginatedDataSource implements Serializable {

  /**
   * For serializing.
   */
  private static final long serialVersionUID = 5234348721318537375L;
  /**
   * Tag for LogTrack
   */
  protected static final String TAG = "SortQuickActionIPaginatedDataSource";
  /**
   * Tracks the last sort selected.
   */
  protected HashMap<String, String> sorts;
  /**
   * Tracks which quick action was clicked when the user opens the quick action
   * list.
   */
  private String currentQuickActionId = null;

  /**
   * Static Sort IDs
   */
  private static final int TITLE = 0;
  private static final int AUTHOR = 1;
  private static final int PUBLISHING_DATE = 2;
  private static final int RECENT_ADDITIONS = 3;
  private static final int RATING = 4;


  // Transient so that the quick action is not serialized with this object.
  protected transient QuickAction quickAction;

  /**
   * When user clicks on the sort by text view we open and display a quick
   * actions which will give the user the option to sub sort like Title, Author,
   * Publication Date, etc...
   */
  protected transient View.OnClickListener titleFilterTVOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The view's tag must be a String row id. It keys both sorts and getHashMapAdapter, so it
      // has to be set before updateSelectedSortView reads it.
      currentQuickActionId = (String) v.getTag();
      AndroidLog.i(TAG, "titleFilterTVOnClickListener currentQuickActionId: " + currentQuickActionId);
      updateSelectedSortView();
      quickAction.show(v);
    }
  };

  public SortQuickActionIPaginatedDataSource(Context context, int pageSize) {
    super(context, pageSize);
    // Only the constructor builds quickAction. Being transient, it is not carried through Java
    // serialization.
    init();
  }

  @Override
  public void saveState(String tag, Bundle bundle) {

    super.saveState(tag, bundle);

    // super.saveState may already have put a bundle under tag. Reusing it keeps the parent's keys
    // next to the row data added here.
    Bundle b = bundle.getBundle(tag);
    if (b == null) {
      b = new Bundle();
    }
    
    // Per-row adapters are saved only when there are multiple document rows. restoreState applies
    // the same check.
    if (hasMultipleDocumentRows()) {
      saveHashMap(b);
    }
    bundle.putBundle(tag, b);
  }

  @Override
  public void restoreState(String tag, Bundle bundle) {
    super.restoreState(tag, bundle);
    Bundle b = bundle.getBundle(tag);
    if (b != null) {
      if (hasMultipleDocumentRows()) {
        restoreHashMap(b);
      }
    }
  }
  
  /**
   * Restore hash map
   * @param b
   */
  private void restoreHashMap(Bundle b) {
    // "HASHMAP" lists the saved row ids. Each id has its sort under id + "_sort" and its adapter
    // state under the id itself, all in this bundle.
    String[] keys = b.getStringArray("HASHMAP");

    if (keys != null) {

      for (String key : keys) {
        if (key != null) {
          // The adapter is rebuilt from the saved sort, which may be null if that row was never
          // sorted here. Any adapter already mapped to the key is replaced.
          String sort = b.getString(key + "_sort");
          if (sort != null) {
            this.sorts.put(key, sort);
          }
          PresentationDocumentsAdapter pd = new PresentationDocumentsAdapter(this.getContext(), key, sort);
          pd.restoreState(key, b);
          IPaginatedAdapter ipa = new IPaginatedAdapter(pd);
          this.presentationHashMap.put(key, ipa);
        }
      }
    }
  }
  
  /**
   * Save hash map, keeping only the adapters that are fully loaded.
   * @param b
   */
  private void saveHashMap(Bundle b) {

    if (this.presentationHashMap != null) {
      HashSet<String> keepers = new HashSet<String>();
      for (String k : this.presentationHashMap.keySet()) {
        IPaginatedAdapter ipa = this.presentationHashMap.get(k);

        // A row is kept only if it has items and neither its first nor its last item is still
        // loading. Empty or half-loaded rows are dropped and rebuilt from scratch.
        if ( ipa != null && ipa.getDataSource() != null && ipa.getDataSource().getItems() != null && !ipa.getDataSource().getItems().isEmpty() && 
            ipa.getDataSource().getItems().get(0) != null && !ipa.getDataSource().getItems().get(0).isLoading()
            && !ipa.getDataSource().getItems().get(ipa.getDataSource().getItems().size() - 1).isLoading()) {
          b.putString(k + "_sort", this.sorts.get(k));
          ipa.getDataSource().saveState(k, b);
          keepers.add(k);
        }
      }
      // The key list is written even when empty, so restore sees zero rows rather than none saved.
      b.putStringArray("HASHMAP", keepers.toArray(new String[keepers.size()]));
    }
  }
  
  private void init() {
    sorts = new HashMap<String, String>();

    // Setup the sort by quick action.
    ActionItem titleFilter = new ActionItem(TITLE, getContext().getString(R.string.title));
    ActionItem authorFilter = new ActionItem(AUTHOR, getContext().getString(R.string.author));
    ActionItem publishingDateFilter = new ActionItem(PUBLISHING_DATE, getContext().getString(R.string.publishing_date));
    ActionItem recentAdditionsFilter = new ActionItem(RECENT_ADDITIONS, getContext().getString(R.string.recent_additions));
    ActionItem ratingFilter = new ActionItem(RATING, getContext().getString(R.string.rating));

    quickAction = new QuickAction(getContext(), 1);
    quickAction.addActionItem(titleFilter);
    quickAction.addActionItem(authorFilter);
    quickAction.addActionItem(publishingDateFilter);
    quickAction.addActionItem(recentAdditionsFilter);
    quickAction.addActionItem(ratingFilter);
    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
      @Override
      public void onItemClick(QuickAction source, int pos, int actionId) {
        AndroidLog.i(TAG, "QuickAction onItemClick currentQuickActionId: " + currentQuickActionId + ", actionId: " + actionId);
        // A pick with no row id set is ignored. The id is cleared after every pick, so the menu
        // must be reopened through the click listener.
        if (currentQuickActionId != null && !currentQuickActionId.isEmpty()) {
          IPaginatedAdapter ipa;
          // These strings must match the ones in updateSelectedSortView and isInvert. An unknown
          // actionId leaves the row's previous sort, or null, in place, and it is still reapplied.
          switch (actionId) {
            case TITLE:
              sorts.put(currentQuickActionId, "TITLE");
              AndroidLog.d(TAG, "Sort by title selected");
              break;
            case AUTHOR:
              sorts.put(currentQuickActionId, "AUTHOR");
              AndroidLog.d(TAG, "Sort by author selected");
              break;
            case PUBLISHING_DATE:
              sorts.put(currentQuickActionId, "PUBLICATION_DATE");
              AndroidLog.d(TAG, "Sort by publication date selected");
              break;
            case RECENT_ADDITIONS:
              sorts.put(currentQuickActionId, "creationDate");
              AndroidLog.d(TAG, "Sort by recent selected");
              break;
            case RATING:
              sorts.put(currentQuickActionId, "rating");
              AndroidLog.d(TAG, "Sort by rating selected");
              break;
          }
          // We grab the underlying paginated adapter to then call the filter
          // operation on the source. Selecting the same sort again toggles the order.
          ipa = getHashMapAdapter(currentQuickActionId);

          ((SortedIPaginatedDataSource) ipa.getDataSource()).filterResultSet(sorts.get(currentQuickActionId), new IPageComplete() {
            @Override
            public void onWebServiceComplete() {
              ipa.notifyDataSetChanged();
            }
          });
          
          // reset the selected item.
          currentQuickActionId = null;
        }
      }
    });
  }

  /**
   * This method should return a IPaginatedAdapter from the presentationHashMap.
   * @param id - The id of the adapter to return.
   * @return - IPaginatedAdapter containing this resulset.  
   */
  public abstract IPaginatedAdapter getHashMapAdapter(String id);

  /**
   * Update the selected state of the quick action items to match the active sort.
   */
  private void updateSelectedSortView() {
    // Look up the active sort for the current row.
    String sortedBy = this.sorts.get(currentQuickActionId);
    // Items are taken out before removeAllActionItems and re-added in init's order, so ids 0..4
    // keep matching their positions.
    ActionItem titleItem = quickAction.getActionItem(TITLE);
    ActionItem authorItem = quickAction.getActionItem(AUTHOR);
    ActionItem publishingDateItem = quickAction.getActionItem(PUBLISHING_DATE);
    ActionItem recentItem = quickAction.getActionItem(RECENT_ADDITIONS);
    ActionItem ratingItem = quickAction.getActionItem(RATING);
    quickAction.removeAllActionItems();
    // A row with no sort yet leaves every item unselected.
    boolean isTitle = "TITLE".equals(sortedBy);
    titleItem.setSelected(isTitle);
    quickAction.addActionItem(titleItem);
    boolean isAuthor = "AUTHOR".equals(sortedBy);
    authorItem.setSelected(isAuthor);
    quickAction.addActionItem(authorItem);
    boolean isPublicationDate = "PUBLICATION_DATE".equals(sortedBy);
    publishingDateItem.setSelected(isPublicationDate);
    quickAction.addActionItem(publishingDateItem);
    boolean isRecentlySaved = "creationDate".equals(sortedBy);
    recentItem.setSelected(isRecentlySaved);
    quickAction.addActionItem(recentItem);
    boolean isRating = "rating".equals(sortedBy);
    ratingItem.setSelected(isRating);
    quickAction.addActionItem(ratingItem);
  }
  
  public View.OnClickListener getTitleSortOnClickListener() {
    return titleFilterTVOnClickListener;
  }
}
