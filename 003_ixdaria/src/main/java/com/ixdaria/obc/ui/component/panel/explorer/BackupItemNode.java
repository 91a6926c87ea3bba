/*
 * Builds explorer tree nodes for items of a restore set, choosing folder icons by item type and
 * creating child nodes that share this node's filter setting. getIcon takes a directory's type
 * from its own ext type, falling back to a lookup by full path through MSExchangeBackupManager,
 * and returns the superclass icon when no type icon is found. createFileNode gives each child this
 * node's full path as its parent path and, with filtering on, marks children without a usable ext
 * type as not loadable.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;

import javax.swing.Icon;

public class BackupItemNode extends FileExplorerNode
{
    /**
     * filterEnabled is set after the super call, so the superclass constructor runs before this
     * field holds the passed value.
     */
    public BackupItemNode(RestoreFile oObj, RestoreSet handler, String sParentPath, boolean filterEnabled)
    {
        super(oObj, handler, sParentPath);
        this.filterEnabled = filterEnabled;
    }

    public BackupItemNode(RestoreFile oObj, RestoreSet handler, Icon funIcon, String sDisplayName, boolean bLoadable, boolean bVisible, boolean bFilesListed, boolean bDir, boolean filterEnabled)
    {
        super(oObj, handler, funIcon, sDisplayName, bLoadable, bVisible, bFilesListed, bDir);
        this.filterEnabled = filterEnabled;
    }

    /**
     * A null item gets the plain file icon; only directories are checked for a type icon.
     */
    protected Icon getIcon(RestoreFile oObj, String sDisplayName)
    {

        if (oObj == null)
        {
            return SystemFileIcons.FILE_ICON;
        }

        Icon imgIcon = null;
        if (oObj.isDir())
        {
            String sType = oObj.getExtType();
            if ((sType == null) || "".equals(sType))
            {
                // With a missing or empty ext type, the type is derived from the settings and the
                // item's full path.
                sType = MSExchangeBackupManager.getUploadType(handler.getSettings(), oObj.getFullPath(), true);
            }
            imgIcon = ba.getIconForType(handler.getSettings(), sType);
        }

        return (imgIcon != null) ? imgIcon : super.getIcon(oObj, sDisplayName);
    }

    protected FileExplorerNode createFileNode(RestoreFile oObj)
    {
        // Stays empty when this node's user object is not a RestoreFile, such as a root node.
        String sBasePath = "";
        if (userObject instanceof RestoreFile)
        {
            sBasePath = ((RestoreFile)userObject).getFullPath();

        }

        BackupItemNode fNode = new BackupItemNode(oObj, restoreSet, sBasePath, filterEnabled);

        if (filterEnabled)
        {
            String sExtType = (oObj != null) ? oObj.getExtType() : "";
            // With filtering on, a child whose ext type is null, empty or "HIDDEN" is still added
            // but cannot be expanded; a null oObj counts as empty.
            if ((sExtType == null) || "".equals(sExtType) || "HIDDEN".equals(sExtType))
            {
                fNode.loadable = false;
            }
        }
        return fNode;
    }
}
