// Stand-in for the tree-view-list library's tree state (the library is not served): which nodes a
// tree holds, in order, and which of them are expanded.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

public interface TreeStateManager<T> {
    TreeNodeInfo<T> getNodeInfo(T id);

    /** The nodes whose ancestors are all expanded, in tree order. */
    List<T> getVisibleList();

    void expandDirectChildren(T id);

    void collapseChildren(T id);

    /** Adds a node after the last one, at a level at most one below the last node's. */
    void addNextNode(T id, int level);

    void registerDataSetObserver(DataSetObserver observer);
}
