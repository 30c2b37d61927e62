/*
 * Shows all documents of one presentation under a title bar, taking the ID, title and expected
 * result count from the arguments bundle built by getInstance. onCreateView reads those arguments,
 * inflates the layout and the empty view, and wires the buttons. The adapter is created lazily in
 * getAdapter, so the arguments and emptyView must already be set by then. The presentation ID tags
 * the title and sort views and is also the key returned by getIPAHashKey.
 */
package com.quaranix.android.cloudlibrary.ui.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.cloudlibrary.ui.views.FilterableSortableBaseChildDocument;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedListView;
import com.zalneto.android.kindle.R;

public class PresentationShowAllFragment extends FilterableSortableBaseChildDocument {
    public static final String TAG = "PresentationShowAllFragment";

    private String presentationId;
    private String title;
    private int resultCount;
    private TextView presentationTitleTV;
    private ImageButton gridViewIB;
    private ImageButton sortIB;
    private PresentationShowAllAdapter presentationShowAllAdapter;
    private View emptyView;

    /**
     * Use this factory rather than the bare constructor, since onCreateView reads these three
     * arguments from the bundle.
     */
    public static PresentationShowAllFragment getInstance(String presentationId, String title, int resultCount) {
        PresentationShowAllFragment presFrag = new PresentationShowAllFragment();
        Bundle b = new Bundle();
        b.putString("presentationId", presentationId);
        b.putString("title", title);
        b.putInt("resultCount", resultCount);
        presFrag.setArguments(b);
        return presFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        presentationId = arg.getString("presentationId");
        title = arg.getString("title");
        resultCount = arg.getInt("resultCount");

        View v = inflater.inflate(R.layout.presentation_show_all, container, false);

        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.presentation_upper_layout);
        rl.setVisibility(View.VISIBLE);

        LV = (IPaginatedListView) v.findViewById(R.id.presentation_showall_lv);
        // Inflated against the list only for its layout parameters and not attached. It is handed
        // to the adapter and returned from getEmptyView.
        emptyView = inflater.inflate(R.layout.empty_listview, LV, false);
        presentationTitleTV = (TextView) v.findViewById(R.id.presentation_row_title_tv);
        gridViewIB = (ImageButton) v.findViewById(R.id.presentation_gridview_button);
        sortIB = (ImageButton) v.findViewById(R.id.presentation_sort_button);
        sortIB.setTag(presentationId);

        presentationTitleTV.setText(title);
        presentationTitleTV.setTag(presentationId);

        gridViewIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // just go back to the previous fragment
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return v;
    }

    @Override
    protected DocumentDataSource getRawAdapter() {
        return presentationShowAllAdapter;
    }

    @Override
    protected DocumentDataSource getAdapter() {
        // Created once and then reused; getRawAdapter returns null until this has run.
        if (presentationShowAllAdapter == null) {
            presentationShowAllAdapter = new PresentationShowAllAdapter(getActivity(), presentationId, resultCount,
                    emptyView);
        }
        return presentationShowAllAdapter;
    }

    @Override
    protected String getIPAHashKey() {
        return presentationId;
    }

    @Override
    protected void initExtraListViewSetUp() {
        // The title and the sort button share the adapter's title sort listener. Calling
        // getAdapter here also creates the adapter if it does not exist yet.
        presentationTitleTV.setOnClickListener(getAdapter().getTitleSortOnClickListener());
        sortIB.setOnClickListener(getAdapter().getTitleSortOnClickListener());
    }

    @Override
    public View getEmptyView() {
        return emptyView;
    }
}
