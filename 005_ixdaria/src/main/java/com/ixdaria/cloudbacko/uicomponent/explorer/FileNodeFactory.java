/*
 * Node factory that builds FileNode objects with a null restore set, so they skip the ext-type
 * visibility filter; the virtualPath argument is passed on as the node text.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;

import javax.swing.Icon;

public class FileNodeFactory extends NodeFactory {
    @Override
    protected FileTreeNode createFileNode(RestoreFile file, RestoreProfile profile, Icon nodeIcon, String virtualPath,
                                          boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable) {
        return new FileNode(file, profile, nodeIcon, virtualPath,
                isRoot, isVisible, isRestorable, isSelectable, null);
    }
}
