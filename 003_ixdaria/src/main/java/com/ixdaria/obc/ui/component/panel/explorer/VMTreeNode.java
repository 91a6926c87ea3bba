/*
 * Restore tree node for virtual machine items of a FileDecryptSet. Both constructors apply the
 * item's ext type after the base constructor: a restorer icon replaces the default one when found,
 * and a "VM_TYPE" item shows its display name or, when that is empty, its mail id. With filtering
 * on, createFileNode leaves only VM, server and cluster type children loadable.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.FileDecryptSet;

import javax.swing.Icon;

public class VMTreeNode extends RestoreFileNode
{
    public VMTreeNode(RestoreFile oObj, FileDecryptSet handler, String sParentPath, boolean filterEnabled)
    {
        super(oObj, handler, sParentPath);
        this.filterEnabled = filterEnabled;
        applyExtInfo(oObj);
    }

    public VMTreeNode(RestoreFile oObj, FileDecryptSet handler, Icon funIcon, String sDisplayName, boolean bLoadable, boolean bVisible, boolean bFilesListed, boolean bDir, boolean filterEnabled)
    {
        super(oObj, handler, funIcon, sDisplayName, bLoadable, bVisible, bFilesListed, bDir);
        this.filterEnabled = filterEnabled;
        applyExtInfo(oObj);
    }

    private void applyExtInfo(RestoreFile oObj)
    {
        if (oObj == null) return;

        String sType = oObj.getExtType();

        if (sType != null)
        {
            // Settings are passed as "" when there is no handler.
            Icon imgIcon = JMSVMTreeRestorer.getRestorerIcon(sType, handler != null ? handler.getSettings() : "", oObj.getFullPath());
            icon = (imgIcon != null) ? imgIcon : icon;
            if ("VM_TYPE".equals(sType))
            {
                // in VM level use display name
                displayName = "".equals(oObj.getDisplayName()) ? oObj.getExMailId() : oObj.getDisplayName();
            }

        }
    }

    protected FileExplorerNode createFileNode(RestoreFile oObj)
    {
        String sBasePath = "";
        // No child is built, and null is returned, unless restoreSet is a FileDecryptSet.
        if (!(restoreSet instanceof FileDecryptSet))
        {
            return null;
        }

        if (userObject instanceof RestoreFile)
        {
            sBasePath = ((RestoreFile)userObject).getFullPath();

        }
        VMTreeNode fNode = new VMTreeNode(oObj, (FileDecryptSet)restoreSet, sBasePath, filterEnabled);

        if (filterEnabled)
        {
            String sExtType = (oObj != null) ? oObj.getExtType() : "";
            // Only the listed types stay loadable; a null item gives "" and so becomes unloadable.
            fNode.loadable = "VM_TYPE".equals(sExtType) || "SERVER_TYPE".equals(sExtType) || "CLUSTER_TYPE".equals(sExtType);
        }
        return fNode;
    }
}
