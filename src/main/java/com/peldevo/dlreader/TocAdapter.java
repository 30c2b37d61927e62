/*
 * Tree view adapter that draws each RMTocItem node as an inflated tocitem row whose title text
 * uses the font size given at construction. Titles are fetched through RMTocItemThreadAdapter, so
 * every bind blocks until the item answers. Clicks reach the base class's handling only for nodes
 * with children.
 */
package com.peldevo.dlreader;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevo.dlreader.jni.RMTocItem;
import com.quaranix.book.R;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public class TocAdapter<T> extends AbstractTreeViewAdapter<RMTocItem> {
    float fontSize;

    public TocAdapter(Activity activity, TreeStateManager<RMTocItem> treeStateManager, int numberOfLevels, float fontSize) {
		super(activity, treeStateManager, numberOfLevels);
		this.fontSize = fontSize;
	}
	
	@Override
	public View getNewChildView(TreeNodeInfo<RMTocItem> treeNodeInfo) {
		LinearLayout viewLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.tocitem, null);
		// New rows are filled through updateView, so new and reused rows are set up the same way.
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public LinearLayout updateView(View view, TreeNodeInfo<RMTocItem> treeNodeInfo) {
		LinearLayout viewLayout = (LinearLayout)view;
		TextView descriptionView = (TextView)viewLayout.findViewById(R.id.toc_item_title);
		// TextView.setTextSize(float) treats the value as scaled pixels.
		descriptionView.setTextSize(fontSize);
		RMTocItem temp = treeNodeInfo.getId();
		// A null title shows as empty text, clearing any title left in a reused row.
		if (RMTocItemThreadAdapter.getTitle(temp) != null){
			descriptionView.setText(RMTocItemThreadAdapter.getTitle(temp));
		}
		else {
			descriptionView.setText("");
		}	
		return viewLayout;
	}
	
    @Override
    public void handleItemClick(View view, Object id) {
        RMTocItem item = (RMTocItem) id;
        TreeNodeInfo<RMTocItem> info = getManager().getNodeInfo(item);
        // Leaf items skip the base click handling here.
        if (info.isWithChildren()) {
            super.handleItemClick(view, id);
        }
    }

	@Override
	public long getItemId(int position) {
		// The id is the row position, not anything taken from the RMTocItem.
		return position;
	}
}
