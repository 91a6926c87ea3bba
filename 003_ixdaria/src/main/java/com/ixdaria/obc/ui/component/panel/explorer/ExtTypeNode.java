/*
 * Tree node for restore browsing that adjusts a file node's label and icon from the file's ext
 * type after the superclass has built the node. Each constructor delegates to the matching
 * FileExplorerNode constructor and then calls applyExtType, so the adjusted displayName and icon
 * replace whatever the superclass set. Children created through createFileNode are again
 * ExtTypeNode instances, so the same adjustment applies at every level of the tree.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.ShadowProtectVolume;
import com.ixdaria.obc.RestoreSet;

import javax.swing.Icon;

public class ExtTypeNode extends FileExplorerNode
{

    public ExtTypeNode(RestoreFile file)
    {
        super(file);
        applyExtType(file);
    }

    public ExtTypeNode(RestoreFile file, RestoreSet set, String path)
    {
        super(file, set, path);
        applyExtType(file);
    }

    public ExtTypeNode(RestoreFile file, RestoreSet set, Icon icon, String dispName, boolean browseAllowed, boolean restoreAllowed, boolean isNew)
    {
        super(file, set, icon, dispName, browseAllowed, restoreAllowed, isNew);
        applyExtType(file);
    }

    public ExtTypeNode(RestoreFile file, RestoreSet set, Icon icon, String dispName, boolean browseAllowed, boolean restoreAllowed, boolean isNew, boolean keepBrowserRootPath)
    {
        super(file, set, icon, dispName, browseAllowed, restoreAllowed, isNew, keepBrowserRootPath);
        applyExtType(file);
    }

    /**
     * Runs last in every constructor; a null file or a null ext type leaves the superclass label
     * and icon unchanged.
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
                // Volume nodes get a colon and backslash appended and are drawn with the root
                // icon, so a displayName of C becomes C:\.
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
        // Children receive this node's full path as their parent path when the user object is a
        // RestoreFile; otherwise they get an empty path.
        String path = "";
        
        if (userObject instanceof RestoreFile)
        {
            path = ((RestoreFile)userObject).getFullPath();
        }
        
        return new ExtTypeNode(file, restoreSet, path);
    }
}
