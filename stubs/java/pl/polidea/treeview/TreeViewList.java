// Stand-in for the tree-view-list library's list view (the library is not served): a ListView
// that shows an AbstractTreeViewAdapter's visible nodes.
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TreeViewList extends ListView {
    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
