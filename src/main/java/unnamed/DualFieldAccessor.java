/*
 * NodeIterator variant that takes a node's left child as its primary link and its right child as
 * its secondary link.
 */
package unnamed;

public class DualFieldAccessor extends NodeIterator {
    public DualFieldAccessor(TreeNodeEntry node, TreeNodeEntry parent) {
        super(node, parent);
    }

    @Override
    public TreeNodeEntry getPrimary(TreeNodeEntry node) {
        return node.left;
    }

    @Override
    public TreeNodeEntry getSecondary(TreeNodeEntry node) {
        return node.right;
    }
}
