/*
 * Tree node for a RestoreFile that sets its label and icon from the file's ext type and, when it
 * holds a RestoreSet, hides nodes whose ext type ShadowProtect does not support. createChildNode
 * builds children as further FileNode objects that share the same profile and restore set, so the
 * visibility rule carries through the whole subtree.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.ShadowProtect;
import com.ixdaria.obcs.SystemIcons;

import javax.swing.Icon;

public class FileNode extends FileTreeNode {
    /**
     * May be null, as FileNodeFactory and ProfileFileNode pass it; a null set makes isNodeVisible
     * return true for every node.
     */
    protected RestoreSet restoreSet;

    public FileNode(RestoreFile singleFileNode, RestoreProfile profile, String virtualPath,
                    RestoreSet restoreSet) {
        super(singleFileNode, profile, virtualPath);
        this.restoreSet = restoreSet;
        // Runs after the super constructor, so the nodeText and nodeIcon set there are overwritten
        // here.
        applyExtType(singleFileNode);
    }

    public FileNode(RestoreFile singleFileNode, RestoreProfile profile, Icon nodeIcon,
                    String nodeText, boolean isRoot, boolean isVisible, boolean isRestorable,
                    boolean isSelectable, RestoreSet restoreSet) {
        super(singleFileNode, profile, nodeIcon, nodeText, isRoot, isVisible,
                isRestorable, isSelectable);
        this.restoreSet = restoreSet;
        applyExtType(singleFileNode);
    }

    private void applyExtType(RestoreFile item) {
        if (item == null) {
            return;
        }
        String extType = item.getExtType();
        if (extType != null) {
            // For example, a volume node with text "C" is shown as "C:\" with the drive icon.
            if (ShadowProtect.VOLUME_TYPE.equals(extType)) {
                // show volume nodes as drive letters //
                nodeText = nodeText + ":\\";
                nodeIcon = SystemIcons.driveIcon;
            } else if ("SHADOW_PROTECT_NODE_MACHINE"
                    .equals(extType)) {
                nodeIcon = SystemIcons.computerIcon;
            }
        }
    }

    @Override
    protected FileTreeNode createChildNode(RestoreFile eachFile) {
        // Children take this node's full path as their virtual path, or an empty string when the
        // user object is not a RestoreFile.
        String rootVirtualPath = "";
        if (userObject instanceof RestoreFile) {
            rootVirtualPath = ((RestoreFile) userObject)
                    .getFullPath();
        }

        return new FileNode(eachFile, profile, rootVirtualPath,
                restoreSet);
    }

    public static boolean isNodeVisible(Object obj, RestoreSet restoreSet) {
        // A null restore set or restore-all mode shows every node; otherwise only RestoreFile
        // objects whose ext type ShadowProtect supports are shown.
        if (restoreSet == null || restoreSet.isRestoreAll()) {
            return true;
        }

        if (!(obj instanceof RestoreFile)) {
            return false;
        }

        String extType = ((RestoreFile) obj).getExtType();
        return ShadowProtect
                .isSupportedType(extType);
    }

    @Override
    public boolean isVisible() {
        // The inherited visibility and the ext-type filter must both pass.
        return super.isVisible()
                && FileNode.isNodeVisible(userObject, restoreSet);
    }
}
