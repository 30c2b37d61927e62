// Stand-in for the tree-view-list library's tree builder (the library is not served): fills a
// TreeStateManager node by node, in tree order.
package pl.polidea.treeview;

public class TreeBuilder<T> {
    private final TreeStateManager<T> manager;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    public void sequentiallyAddNextNode(T id, int level) {
        manager.addNextNode(id, level);
    }
}
