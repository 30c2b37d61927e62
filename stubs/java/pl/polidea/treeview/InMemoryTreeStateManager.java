// Stand-in for the tree-view-list library's in-memory tree state (the library is not served): the
// nodes are kept in tree order with their levels; every node starts expanded.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private final List<T> ids = new ArrayList<T>();
    private final List<Integer> levels = new ArrayList<Integer>();
    private final Set<T> collapsed = new HashSet<T>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        // An unknown id gives an IndexOutOfBoundsException here, unlike the library's
        // NodeNotInTreeException.
        int index = ids.indexOf(id);
        boolean withChildren = index + 1 < ids.size() && levels.get(index + 1) > levels.get(index);
        return new TreeNodeInfo<T>(id, levels.get(index), withChildren, !collapsed.contains(id));
    }

    @Override
    public synchronized List<T> getVisibleList() {
        List<T> visible = new ArrayList<T>();
        int hiddenBelow = Integer.MAX_VALUE;
        for (int i = 0; i < ids.size(); i++) {
            int level = levels.get(i);
            if (level > hiddenBelow) {
                continue;
            }
            hiddenBelow = collapsed.contains(ids.get(i)) ? level : Integer.MAX_VALUE;
            visible.add(ids.get(i));
        }
        return visible;
    }

    @Override
    public void expandDirectChildren(T id) {
        synchronized (this) {
            collapsed.remove(id);
        }
        changed();
    }

    @Override
    public void collapseChildren(T id) {
        synchronized (this) {
            // Marks only this node, so its descendants keep their own state; the library collapses
            // the whole subtree, so re-expanding shows direct children only.
            collapsed.add(id);
        }
        changed();
    }

    @Override
    public void addNextNode(T id, int level) {
        synchronized (this) {
            ids.add(id);
            levels.add(level);
        }
        changed();
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    private void changed() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }
}
