/*
 * Backs an expandable list of content categories: makeCall turns the cached category list for wsId
 * into group rows, and each child row gets its own document list adapter. makeCall runs
 * synchronously. It fills getItems() with ExpandableListViewTopLevel groups, calls
 * finishedParsing, and fires the completion callback before it returns. setChildValues binds a
 * child row: it sets tags and listeners, sets the favourite star, indents the row, and attaches a
 * CategoriesDocuments-backed adapter that is cached per presentation ID. If a document load comes
 * back empty, that presentation is removed and the callback stored by makeCall fires again, so
 * this happens only after makeCall has run. The wsId is kept across state saves in the nested
 * bundle under the caller's key.
 */
package com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.quaranix.android.cloudlibrary.ui.actions.CategoryListOnClickListener;
import com.quaranix.android.cloudlibrary.ui.actions.PresentationViewHolder;
import com.quaranix.android.cloudlibrary.ui.categories.adapter.CategoriesDocuments;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewInnerLevel;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewTopLevel;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.fragment.CategoriesTabItemF;
import com.quaranix.android.cloudlibrary.ui.categories.helper.CatsHelper;
import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;
import com.quaranix.android.cloudlibrary.ui.views.PresentationBaseAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IExpandable.IExpandableExtensionMethods;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.datacontract.shared.ContentCategory;
import com.utility.android.base.datacontract.shared.IPresentation;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class ExpandableCategories extends PresentationBaseAdapter implements IExpandableExtensionMethods {

    /**
     * Fixed at one page because makeCall reads the whole category list in a single pass instead of
     * paging through it.
     */
    private static final int NUMBER_OF_PAGES_CATEGORY_STATIC = 1;
    /**
     * A single listener instance is shared by every show-all button and returned by
     * getOnClickListener.
     */
    private CategoryListOnClickListener categoryListOnClickListener = new CategoryListOnClickListener();
    private CategoriesTabItemF.GroupControlOnClickListener groupControlOnClickListener;
    private CategoriesTabItemF.FavoriteOnClickListener favoriteOnClickListener;
    private String wsId;
    /**
     * Left indent in pixels for child rows, computed once in initSub from 25 dp.
     */
    private int paddingLeftForChildren;
    /**
     * Set by makeCall and fired again when an empty category is dropped; while it is null,
     * setUpDocuments never removes items.
     */
    private IPageComplete parentOnPageComplete;

    /**
     * The wsId picks which cached category list makeCall reads from CatsHelper.
     */
    public ExpandableCategories(Context context, String wsId, BaseDocumentFragment.DocumentImageItemClickListener documentImageItemClickListener, CategoriesTabItemF.GroupControlOnClickListener groupControlOnClickListener, CategoriesTabItemF.FavoriteOnClickListener favoriteOnClickListener) {
        super(context, true);
        initSub(documentImageItemClickListener, groupControlOnClickListener, favoriteOnClickListener);
        this.wsId = wsId;
    }

    @Override
    public void saveState(String key, Bundle bundle) {
        super.saveState(key, bundle);
        // Reuses any bundle already stored under the same key, so the superclass state and wsId
        // share one nested bundle; a new bundle is created only when none exists.
        Bundle b = bundle.getBundle(key);

        if (b == null) {
            b = new Bundle();
        }

        b.putString("wsId", this.wsId);
        bundle.putBundle(key, b);
    }

    @Override
    public void restoreState(String key, Bundle bundle) {
        super.restoreState(key, bundle);
        Bundle b = bundle.getBundle(key);

        // When nothing was saved under the key, the wsId given to the constructor stays in place.
        if (b != null) {
            this.wsId = b.getString("wsId");
        }

    }

    private void initSub(BaseDocumentFragment.DocumentImageItemClickListener documentImageItemClickListener, CategoriesTabItemF.GroupControlOnClickListener groupControlOnClickListener, CategoriesTabItemF.FavoriteOnClickListener favoriteOnClickListener) {
        this.bookSelectOnClickListener = documentImageItemClickListener;
        this.groupControlOnClickListener = groupControlOnClickListener;
        this.favoriteOnClickListener = favoriteOnClickListener;
        // Needs the context that super(context, true) has already set, because dpToPx reads the
        // display metrics from it.
        paddingLeftForChildren = dpToPx(25);
        this.setNumOfPages(NUMBER_OF_PAGES_CATEGORY_STATIC);
    }


    /**
     * Scales by the logical display density. For example, 25 dp at a density of 2.0
     * gives round(25 * 2.0) = 50 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    @Override
    public void initializeChildView(View row) {
        // Child rows use the same view setup as group rows, so the row tag holds the
        // PresentationViewHolder that setChildValues reads back.
        initializeView(row);
    }

    @Override
    public void setChildValues(IPaginatedBusinessObject iPaginatedBusinessObject, View row, int groupPosition, int childPosition,
                               boolean isLastChild) {
        // Expects the tag set by initializeView and an IPresentation item; anything else fails the
        // cast.
        PresentationViewHolder vh = (PresentationViewHolder) row.getTag();
        IPresentation p = (IPresentation) iPaginatedBusinessObject;
        final String presentationId = p.getPresentationID();
        setUpFavoriteButton(vh, groupPosition, childPosition);
        vh.presentationRowTV.setText(p.getDisplayName());
        vh.presentationRowTV.setTag(presentationId);
        vh.presentationRowTV.setOnClickListener(titleFilterTVOnClickListener);
        vh.presentationShowAllB.setOnClickListener(getOnClickListener());
        vh.presentationShowAllB.setTag(R.string.static_presentation_id, presentationId);
        // The long size goes through its decimal string into an Integer tag, for example getSize()
        // of 1000 becomes Integer 1000.
        vh.presentationShowAllB.setTag(R.string.static_result_count, Integer.parseInt("" + p.getSize()));
        vh.presentationShowAllB.setTag(R.string.static_title, p.getDisplayName());
        // Styling comes first, then the document list is attached or reused for this presentation.
        this.setUpChild(vh);
        this.setUpDocuments(vh, p, groupPosition, childPosition);
    }

    @Override
    public View getChildView(ViewGroup vg) {
        return this.getLayoutInflater().inflate(R.layout.presentation_row, vg, false);
    }


    @Override
    public View getEmptyView() {
        // Returning null means the list has no placeholder view when it is empty.
        return null;
    }

    @Override
    public void makeCall(int pageToLoad, IPageComplete iPageComplete) {
        this.parentOnPageComplete = iPageComplete;
        this.setCurrentLoadingPage(0);
        List<ContentCategory> categories = CatsHelper.getInstance().getSearchResultList(wsId);
        for (ContentCategory category : categories) {
            ExpandableListViewTopLevel ex1 = new ExpandableListViewTopLevel();
            // The group shows an expand control only when the category lists at least one child
            // ID; a null or empty list leaves it flat.
            ex1.setHasMoreToLoad(category.getChildrenIDs() != null && !category.getChildrenIDs().isEmpty());
            ex1.setGroupWSId(category.getID());
            // Lower-cases the name and then capitalises each word, for example "SCIENCE fiction"
            // becomes "Science Fiction".
            ex1.setName(WordUtils.capitalizeFully(category.getName().toLowerCase()));
            ex1.setChildren(new ArrayList<IPaginatedBusinessObject>());
            add(ex1);
        }
        // finishedParsing runs before the callback, so whoever is notified sees the new groups.
        finishedParsing();
        iPageComplete.onWebServiceComplete();

    }

    @Override
    public View makeChildCall(int parentPos) {
        // Returns null; children are not loaded through this hook.
        return null;
    }

    @Override
    protected View.OnClickListener getOnClickListener() {
        return this.categoryListOnClickListener;
    }

    @Override
    protected void setUpDocuments(PresentationViewHolder vh, final IPresentation presentation, int pos, int childPos) {

        // When a row is rebound, it reuses the adapter cached under the same presentation ID, so
        // the documents are not fetched again.
        if (this.presentationHashMap.containsKey(presentation.getPresentationID())) {
            vh.presentationLV.setAdapter(this.presentationHashMap.get(presentation.getPresentationID()));
            vh.presentationLV.setOnItemClickListener(bookSelectOnClickListener);
        } else {
            // The sort order is looked up by the same presentation ID that keys the adapter cache.
            String sortOrder = sorts.get(presentation.getPresentationID());
            CategoriesDocuments pd = new CategoriesDocuments(this.getContext(), presentation.getPresentationID(), sortOrder);
            // The loading placeholder is added before the call so the row shows progress while the
            // request is running.
            pd.addTemporaryLoadingObject();
            final IPaginatedAdapter ipa = new IPaginatedAdapter(pd);
            // The adapter is cached before the request starts, so a rebind during loading reuses
            // it instead of starting a second call.
            this.presentationHashMap.put(presentation.getPresentationID(), ipa);
            vh.presentationLV.setOnItemClickListener(bookSelectOnClickListener);
            vh.presentationLV.setAdapter(ipa);
            pd.makeCall(0, new IPageComplete() {
                @Override
                public void onWebServiceComplete() {
                    // Drop categories that turn out to have no documents
                    if (ipa.isEmpty()) {
                        // Removal needs the callback stored by makeCall, so it cannot happen
                        // before the first makeCall. Firing that callback again lets the owner
                        // refresh the shortened list.
                        if (presentation instanceof IPaginatedBusinessObject && parentOnPageComplete != null) {
                            getItems().remove(presentation);
                            finishedParsing();
                            parentOnPageComplete.onWebServiceComplete();
                        }
                    }
                    // Runs whether or not the list was empty, so the placeholder is replaced by
                    // the loaded result.
                    ipa.notifyDataSetChanged();
                }
            });
        }
    }

    protected void setUpChild(PresentationViewHolder vh) {
        vh.categoryActionLayout.setVisibility(View.VISIBLE);
        vh.presentationMoreButton.setVisibility(View.GONE);
        // Indents child rows by paddingLeftForChildren so they sit under their group.
        vh.outerLayout.setPadding(paddingLeftForChildren, vh.outerLayout.getPaddingTop(), vh.outerLayout.getPaddingRight(), vh.outerLayout.getPaddingRight());
        vh.presentationBookRow.setBackgroundResource(R.color.category_expand_background);
        vh.presentationControlRow.setBackgroundResource(R.color.category_expand_background);
    }

    @Override
    protected void setUpExpandableOnClick(PresentationViewHolder vh, int pos) {
        // Only top-level groups get the expand control; other items leave the row as it is.
        if (getItems().get(pos) != null && getItems().get(pos) instanceof ExpandableListViewTopLevel) {
            ExpandableListViewTopLevel topLevel = (ExpandableListViewTopLevel) getItems().get(pos);
            vh.categoryActionLayout.setVisibility(View.VISIBLE);
            // A child position of -1 makes setUpFavoriteButton read the group's own ID.
            setUpFavoriteButton(vh, pos, -1);
            vh.presentationMoreButton.setTag(pos);
            if (topLevel.isHasMoreToLoad()) {
                vh.presentationMoreButton.setVisibility(View.VISIBLE);
                vh.presentationMoreButton.setTag(pos);
                vh.presentationMoreButton.setOnClickListener(groupControlOnClickListener);
                // Group rows with children reset the left padding to 0, so a recycled child row
                // does not keep its indent.
                vh.outerLayout.setPadding(0, 0, vh.outerLayout.getPaddingRight(), vh.outerLayout.getPaddingRight());
                if (topLevel.isExpanded()) {
                    // The icon matches the current state: a collapse icon when the group is
                    // expanded, an expand icon when it is not.
                    vh.presentationMoreButton.setImageResource(R.drawable.ic_action_collapse);
                } else {
                    vh.presentationMoreButton.setImageResource(R.drawable.ic_action_expand);
                }
            } else {
                vh.presentationMoreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The group and child positions go into tags so the shared favourite listener can find the
     * item. The star state comes from CatsHelper, using the group ID or the child's wsId. Assumes
     * the item at groupPosition is an ExpandableListViewTopLevel whose children are
     * ExpandableListViewInnerLevel.
     */
    private void setUpFavoriteButton(PresentationViewHolder vh, int groupPosition, int childPosition) {
        vh.presentationFavoriteButton.setTag(R.string.expandable_group_position, groupPosition);
        vh.presentationFavoriteButton.setTag(R.string.expandable_child_position, childPosition);
        vh.presentationFavoriteButton.setOnClickListener(favoriteOnClickListener);
        ExpandableListViewTopLevel topLevel = (ExpandableListViewTopLevel) getItems().get(groupPosition);
        boolean isStarChecked;
        // A child position of -1 denotes the group row itself
        if (childPosition == -1) {
            isStarChecked = CatsHelper.getInstance().isChecked(topLevel.getGroupWSId());
        } else {
            isStarChecked = CatsHelper.getInstance().isChecked(((ExpandableListViewInnerLevel) topLevel.getChildren().get(childPosition)).getWsId());
        }
        if (isStarChecked) {
            vh.presentationFavoriteButton.setImageResource(R.drawable.ic_action_important);
        } else {
            vh.presentationFavoriteButton.setImageResource(R.drawable.ic_action_not_important);
        }

    }
}
