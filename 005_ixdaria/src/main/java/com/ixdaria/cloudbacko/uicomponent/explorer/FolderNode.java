/*
 * Explorer node that is always enabled, never loads asynchronously and creates no children itself.
 * Root folders sort with key 0, and other folders use the inherited order.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import javax.swing.Icon;

public class FolderNode extends ExplorerNode {
    public FolderNode(Object data, BackupSet backupSet, Icon nodeIcon, String nodeText,
                      boolean isRoot, boolean isVisible) {
        super(data, backupSet, nodeIcon, nodeText, isRoot, true, isVisible, false);
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected ExplorerNode createChild(Object userObject, boolean isValue) {
        return null;
    }

    @Override
    public int getSortOrder() {
        if (isRoot()) {
            return 0;
        }
        return super.getSortOrder();
    }
}
