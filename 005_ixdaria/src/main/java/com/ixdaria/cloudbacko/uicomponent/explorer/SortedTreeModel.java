package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.obcs.NodeTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.TreeNode;

/**
 * Table model that sorts rows before storing them.
 */
public class SortedTreeModel extends NodeTableModel<TreeNode> {
    public SortedTreeModel(String[] aColumnName) {
        super(aColumnName);
    }


    @Override
    public void setNodes(ArrayList<TreeNode> vNodes) {
        // Sorts the passed list in place by FileTreeNode sort key. Pairs involving other node
        // types compare equal and, since Collections.sort is stable, keep their relative order.
        Collections.sort(vNodes, new Comparator() {
            public int compareNodes(TreeNode source, TreeNode dest) {
                if ((source instanceof FileTreeNode)
                        && (dest instanceof FileTreeNode)) {
                    FileTreeNode sNode = (FileTreeNode) source;
                    FileTreeNode dNode = (FileTreeNode) dest;
                    return sNode.getSortKey().compareTo(
                            dNode.getSortKey());
                }

                return 0;
            }

            @Override
            public int compare(Object source, Object dest) {
                return compareNodes((TreeNode) source,
                        (TreeNode) dest);
            }
        });
        super.setNodes(vNodes);
    }
}
