/*
 * Explorer node bound to an ExplorerRootPanel that creates no children itself: initialize does
 * nothing and createChild returns null, so its tree is built with explicit add calls, as in
 * ExplorerRootPanel.buildTree.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import javax.swing.Icon;

public class ComputerNode extends ExplorerNode {
    /**
     * Set once in either constructor and never reassigned.
     */
    final ExplorerRootPanel owner;

    public ComputerNode(ExplorerRootPanel root) {
        owner = root;
    }

    public ComputerNode(ExplorerRootPanel rootPanel, Object data, BackupSet backupSet,
                        Icon nodeIcon, String nodeText, boolean isRoot, boolean isEnabled, boolean isVisible,
                        boolean asyncLoad) {
        super(data, backupSet, nodeIcon, nodeText, isRoot, isEnabled,
                isVisible, asyncLoad);
        owner = rootPanel;
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected ExplorerNode createChild(Object obj, boolean isValueChanged) {
        return null;
    }
}
