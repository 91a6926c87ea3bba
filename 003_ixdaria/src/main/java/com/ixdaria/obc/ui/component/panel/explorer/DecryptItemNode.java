/*
 * Tree node for items of a FileDecryptSet that works like the backup item node: directories get an
 * icon by type and children inherit the filter flag. getIcon reads the item's ext type, falls back
 * to a lookup by full path, and defers to the RestoreFileNode icon when no type icon exists.
 * createFileNode builds children only while restoreSet is a FileDecryptSet, giving each one this
 * node's full path as its parent path.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.FileDecryptSet;

import javax.swing.Icon;

public class DecryptItemNode extends RestoreFileNode
{
    public DecryptItemNode(RestoreFile oObj, FileDecryptSet handler, String sParentPath, boolean filterEnabled)
    {
        super(oObj, handler, sParentPath);
        this.filterEnabled = filterEnabled;
    }

    public DecryptItemNode(RestoreFile oObj, FileDecryptSet handler, Icon funIcon, String sDisplayName, boolean bLoadable, boolean bVisible, boolean bFilesListed, boolean bDir, boolean filterEnabled)
    {
        super(oObj, handler, funIcon, sDisplayName, bLoadable, bVisible, bFilesListed, bDir);
        this.filterEnabled = filterEnabled;
    }

    /**
     * A null item shows the plain file icon; only directories are checked for a type icon.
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
                // A missing type is derived from the settings and the item's full path.
                sType = MSExchangeBackupManager.getUploadType(handler.getSettings(), oObj.getFullPath(), true);
            }
            imgIcon = ba.getIconForType(handler.getSettings(), sType);
        }

        return (imgIcon != null) ? imgIcon : super.getIcon(oObj, sDisplayName);
    }


    protected FileExplorerNode createFileNode(RestoreFile oObj)
    {
        String sBasePath = "";
        // Children are created only under a FileDecryptSet restore set; otherwise this returns null.
        if (!(restoreSet instanceof FileDecryptSet))
        {
            return null;
        }
        // Root nodes whose user object is not a RestoreFile leave the base path empty.
        if (userObject instanceof RestoreFile)
        {
            sBasePath = ((RestoreFile)userObject).getFullPath();

        }
        DecryptItemNode fNode = new DecryptItemNode(oObj, (FileDecryptSet)restoreSet, sBasePath, filterEnabled);

        if (filterEnabled)
        {
            String sExtType = (oObj != null) ? oObj.getExtType() : "";
            // With filtering on, children whose ext type is null, empty or "HIDDEN" are made
            // unloadable, so they cannot be expanded.
            if ((sExtType == null) || "".equals(sExtType) || "HIDDEN".equals(sExtType))
            {
                fNode.loadable = false;
            }
        }
        return fNode;
    }
}
