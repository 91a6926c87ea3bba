/*
 * File tree panel that builds FileNode objects bound to its restore set, so its tree applies the
 * ext-type visibility filter. When a node with children is selected, the selection moves to that
 * node's first child.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class FileTreePanel2 extends FileTreeBase {
    public FileTreePanel2(RestoreItemTable table, RestoreSet restoreSet) {
        super(table, restoreSet);
    }


    @Override
    protected void onSelectionChanged() throws Exception {
        super.onSelectionChanged();

        TreePath tpath = tree.getSelectionPath();
        // Stops when nothing is selected or when the selected item is not an ExplorerNode.
        if (tpath == null || !(tpath.getLastPathComponent() instanceof ExplorerNode)) {
            return;
        }
        ExplorerNode node = (ExplorerNode) tpath.getLastPathComponent();

        // goto the first child when select //
        if (node != null && node.getChildCount() > 0) {
            TreeNode firstChild = node.getChildAt(0);
            if (firstChild != null && firstChild instanceof ExplorerNode) {
                // This replaces the user's pick with the first child, built from that child's full
                // path; a node with no children stays selected.
                tree.setSelectionPath(new TreePath(
                        ((ExplorerNode) firstChild).getPath()));
            }
        }
    }

    @Override
    protected FileTreeNode createFileNode(RestoreFile file, RestoreProfile profile,
                                          Icon nodeIcon, String text, boolean isRoot, boolean isVisible,
                                          boolean isRestorable, boolean isSelectable) {
        return new FileNode(file, profile, nodeIcon, text, isRoot,
                isVisible, isRestorable, isSelectable, restoreSet);
    }
}
