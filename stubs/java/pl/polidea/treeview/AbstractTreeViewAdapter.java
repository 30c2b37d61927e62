// Stand-in for the tree-view-list library's tree adapter (the library is not served): each
// visible node's row, made by the subclass, sits in a tree_list_item_wrapper indented by its
// level, after an indicator that expands or collapses the node.
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaranix.book.R;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    private final Activity activity;
    private final TreeStateManager<T> manager;

    /**
     * numberOfLevels is ignored in this stub, so all rows share one view type; the library keeps
     * it as the view type count, with each node's level as the type.
     */
    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> manager, int numberOfLevels) {
        this.activity = activity;
        this.manager = manager;
        manager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public TreeStateManager<T> getManager() {
        return manager;
    }

    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    /** Expands a collapsed node with children, or collapses an expanded one. */
    public void handleItemClick(View view, Object id) {
        @SuppressWarnings("unchecked")
        T node = (T) id;
        TreeNodeInfo<T> info = manager.getNodeInfo(node);
        if (info.isWithChildren()) {
            if (info.isExpanded()) {
                manager.collapseChildren(node);
            } else {
                manager.expandDirectChildren(node);
            }
        }
    }

    @Override
    public int getCount() {
        return manager.getVisibleList().size();
    }

    @Override
    public Object getItem(int position) {
        return manager.getVisibleList().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T id = manager.getVisibleList().get(position);
        TreeNodeInfo<T> info = manager.getNodeInfo(id);
        View wrapper = convertView;
        FrameLayout frame;
        if (wrapper == null) {
            wrapper = activity.getLayoutInflater().inflate(R.layout.tree_list_item_wrapper, parent, false);
            frame = (FrameLayout) wrapper.findViewById(R.id.treeview_list_item_frame);
            frame.addView(getNewChildView(info));
        } else {
            frame = (FrameLayout) wrapper.findViewById(R.id.treeview_list_item_frame);
            updateView(frame.getChildAt(0), info);
        }
        View indicatorLayout = wrapper.findViewById(R.id.treeview_list_item_image_layout);
        int indent = (int) (24 * activity.getResources().getDisplayMetrics().density);
        indicatorLayout.setPadding(indent * info.getLevel(), 0, 0, 0);
        ImageView indicator = (ImageView) wrapper.findViewById(R.id.treeview_list_item_image);
        if (info.isWithChildren()) {
            indicator.setImageResource(info.isExpanded() ? R.drawable.expanded : R.drawable.collapsed);
        } else {
            indicator.setImageDrawable(null);
        }
        indicatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(v, id);
            }
        });
        wrapper.setTag(id);
        return wrapper;
    }
}
