/*
 * Table model over tree nodes that reorders the FileTreeNode rows by sort key before storing the
 * list through the inherited setNodes.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.obcs.NodeTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.TreeNode;

public class SortedTreeModel extends NodeTableModel<TreeNode> {
    public SortedTreeModel(String[] aColumnName) {
        super(aColumnName);
    }


    @Override
    public void setNodes(ArrayList<TreeNode> vNodes) {
        // Sorts the FileTreeNode entries of the passed list in place by sort key. Other node
        // types keep their positions in the list.
        ArrayList<TreeNode> vFileNodes = new ArrayList<TreeNode>();
        for (TreeNode node : vNodes) {
            if (node instanceof FileTreeNode) {
                vFileNodes.add(node);
            }
        }
        // Collections.sort is stable, so nodes with equal sort keys keep their relative order.
        Collections.sort(vFileNodes, new Comparator() {
            public int compareNodes(TreeNode source, TreeNode dest) {
                if ((source instanceof FileTreeNode)
                        && (dest instanceof FileTreeNode)) {
                    FileTreeNode sNode = (FileTreeNode) source;
                    FileTreeNode dNode = (FileTreeNode) dest;
                    return sNode.getSortKey().compareTo(
                            dNode.getSortKey());
                }

                // Never reached here, because the sorted list holds only FileTreeNode objects.
                return 0;
            }

            @Override
            public int compare(Object source, Object dest) {
                return compareNodes((TreeNode) source,
                        (TreeNode) dest);
            }
        });
        // Writes the sorted file nodes back into the slots that held file nodes; for example [A,
        // F2, F1], where A is not a FileTreeNode and F1's key is lower, becomes [A, F1, F2]. The
        // number of such slots equals vFileNodes.size(), so the index stays in range.
        int iFileIndex = 0;
        for (int i = 0; i < vNodes.size(); i++) {
            if (vNodes.get(i) instanceof FileTreeNode) {
                vNodes.set(i, vFileNodes.get(iFileIndex++));
            }
        }
        super.setNodes(vNodes);
    }
}
