/*
 * Counterpart of ExtTypeNode for RestoreFileNode trees backed by a FileDecryptSet, applying the
 * same ext-type label and icon rules after each superclass constructor has run. Child nodes are
 * built only when the restore set is a FileDecryptSet, and they are again ExtTypeTreeNode
 * instances.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.ShadowProtectVolume;
import com.ixdaria.obc.FileDecryptSet;

import javax.swing.Icon;

public class ExtTypeTreeNode extends RestoreFileNode
{

    public ExtTypeTreeNode(RestoreFile file)
    {
        super(file);
        applyExtType(file);
    }

    public ExtTypeTreeNode(RestoreFile file, FileDecryptSet set, String path)
    {
        super(file, set, path);
        applyExtType(file);
    }

    public ExtTypeTreeNode(RestoreFile file, FileDecryptSet set, Icon icon, String dispName, boolean browseAllowed, boolean restoreAllowed, boolean isNew, boolean keepBrowserRootPath)
    {
        super(file, set, icon, dispName, browseAllowed, restoreAllowed, isNew, keepBrowserRootPath);
        applyExtType(file);
    }

    /**
     * Uses the same rules as ExtTypeNode.applyExtType, so the two must change together: the volume
     * ext type appends a colon and backslash and uses the root icon, the machine ext type uses the
     * computer icon, and null input changes nothing.
     */
    private void applyExtType(RestoreFile file)
    {
        if (file == null)
        {
            return;
        }
        
        String extType = file.getExtType();
        
        if (extType != null)
        {
            if (ShadowProtectVolume.formatVersion.equals(extType))
            {
                displayName = new StringBuffer()
                        .append(displayName)
                        .append(":\\")
                        .toString();
                icon = SystemFileIcons.ROOT_ICON;               
            }
            else if ("SHADOW_PROTECT_NODE_MACHINE".equals(extType))
            {
                icon = SystemFileIcons.COMPUTER_ICON;
            }
        }
    }
    
    @Override
    protected FileExplorerNode createFileNode(RestoreFile file) 
    {
        String path = "";
        
        // Callers receive null instead of a child when the set is of any other type, because the
        // constructor below needs a FileDecryptSet.
        if (!(restoreSet instanceof FileDecryptSet))
        {
            return null;
        }
        
        if (userObject instanceof RestoreFile)
        {
            path = ((RestoreFile)userObject).getFullPath();
        }
        
        return new ExtTypeTreeNode(file, (FileDecryptSet)restoreSet, path);
    }    
}
