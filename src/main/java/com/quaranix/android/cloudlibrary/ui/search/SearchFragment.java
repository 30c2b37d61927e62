/*
 * Shows the results of the current search query, read from Globals, in a paginated list backed by
 * a SearchAdapter. onCreateView builds the layout and sets up the empty view, the full-catalog
 * button, the title and the sort button. getAdapter creates the adapter on its first call and then
 * reuses it. It passes the emptyView field, so onCreateView must run before that first call, or
 * the adapter keeps a null empty view. initExtraListViewSetUp then points the title and the sort
 * button at the adapter's sort listener.
 */
package com.quaranix.android.cloudlibrary.ui.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.adapter.CategoryNameAdapter;
import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.cloudlibrary.ui.views.FilterableSortableBaseChildDocument;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedListView;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.R;

import org.apache.commons.lang.StringUtils;

public class SearchFragment extends FilterableSortableBaseChildDocument
{
    public static final String TAG = "SearchFragment";
    private View emptyView;
    private TextView searchTitleTV;
    private ImageButton sortIB;
    private SearchAdapter searchShowAllAdapter;

    public SearchFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.presentation_show_all, container, false);
        LV = (IPaginatedListView) v.findViewById(R.id.presentation_showall_lv);
        emptyView = v.findViewById(R.id.presentation_showall_empty_view);
        Button goToFullCatalogButton = (Button) emptyView.findViewById(R.id.go_to_full_catalog_button);
        // With no library URL set, the button is hidden, since it would have nothing to open.
        if (StringUtils.isEmpty(Prefs.getLibraryUrl()))
        {
            goToFullCatalogButton.setVisibility(View.GONE);
        }
        else
        {
            goToFullCatalogButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // ACTION_VIEW with the stored URL lets the system pick an app to open the
                    // library catalog.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Prefs.getLibraryUrl()));
                    startActivity(i);
                }
            });
            goToFullCatalogButton.setVisibility(View.VISIBLE);
        }
        // The same emptyView instance is later handed to SearchAdapter through getAdapter.
        LV.setEmptyView(emptyView);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.presentation_upper_layout);
        rl.setVisibility(View.VISIBLE);
        searchTitleTV = (TextView) v.findViewById(R.id.presentation_row_title_tv);
        // The grid toggle is hidden here.
        v.findViewById(R.id.presentation_gridview_button).setVisibility(View.GONE);
        sortIB = (ImageButton) v.findViewById(R.id.presentation_sort_button);
        // The query is kept as the tag on both the sort button and the title view.
        sortIB.setTag(Globals.getInstance().getSearchQuery());

        searchTitleTV.setText(Globals.getInstance().getSearchQuery());
        searchTitleTV.setTag(Globals.getInstance().getSearchQuery());
        return v;
    }

    @Override
    protected CategoryNameAdapter getCatsTopList()
    {
        // Search results have no category list, so null is returned.
        return null;
    }

    @Override
    protected DocumentDataSource getRawAdapter()
    {
        // Unlike getAdapter, this never creates the adapter, so it returns null until getAdapter
        // has run once.
        return searchShowAllAdapter;
    }

    @Override
    protected DocumentDataSource getAdapter()
    {
        // The adapter is built once, and later calls reuse it along with the empty view it
        // captured.
        if (searchShowAllAdapter == null)
        {
            searchShowAllAdapter = new SearchAdapter(getActivity(), emptyView);
        }
        return searchShowAllAdapter;
    }

    @Override
    protected String getIPAHashKey()
    {
        // The search query serves as the key, so each query gets its own key.
        return Globals.getInstance().getSearchQuery();
    }

    @Override
    protected void initExtraListViewSetUp()
    {
        // The title and the sort button share one listener, so tapping either one gives the same
        // sort action.
        searchTitleTV.setOnClickListener(getAdapter().getTitleSortOnClickListener());
        sortIB.setOnClickListener(getAdapter().getTitleSortOnClickListener());
    }

    @Override
    public View getEmptyView()
    {
        return emptyView;
    }

}
