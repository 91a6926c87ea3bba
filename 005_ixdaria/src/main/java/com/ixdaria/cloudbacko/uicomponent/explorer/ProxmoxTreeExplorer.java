/*
 * Backup-source tree panel for a virtual environment source. buildTree collects the backup set's
 * selected and deselected source paths, builds the source's node hierarchy with PveNodeBuilder
 * over a client made from default connection options, and wraps it in a ProxmoxSourceNode root
 * whose first level of children is loaded. The root is visible and drawn by
 * ProxmoxTreeCellRenderer.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.pve.PveIcons;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.afc.pve.PveConnectionOptions;
import com.ixdaria.afc.pve.PveNode;
import com.ixdaria.afc.pve.PveNodeBuilder;
import com.ixdaria.afc.pve.PveSource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A {@link ExplorerBasePanel} who sets up a Proxmox VE source tree.
 */
public class ProxmoxTreeExplorer
    extends ExplorerBasePanel
{

    protected static final Icon serverIcon = PveIcons.SERVER;

    protected static final Icon vmIcon = PveIcons.VM;

    protected static final Icon diskIcon = PveIcons.DISK;

    final protected PveSource source;

    public ProxmoxTreeExplorer(RestoreItemTable parent,
                               PveSource cloudSource)
    {
        super(parent);
        this.source = cloudSource;
        // A failure while setting up the renderer is printed and swallowed so construction still
        // completes.
        try
        {
            initTree();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initTree()
    {
        this.tree.setRootVisible(true);
        this.tree
            .setCellRenderer(new ProxmoxTreeCellRenderer());
        setBorder(null);
    }

    @Override
    protected ExplorerNode buildTree() throws Exception
    {
        this.tree.setRootVisible(true);

        List<String> paths = null;

        // Selected paths come first, then deselected ones, in one list; it stays null when the set
        // has neither or there is no backup set.
        if (backupSet != null)
        {
            List<String> selectedList = backupSet.getSelectedSourceList();

            if (selectedList != null && selectedList.size() > 0)
            {
                paths = new ArrayList<String>(selectedList);
            }

            List<String> deselectedList = backupSet.getDeselectedSourceList();

            if (deselectedList != null && deselectedList.size() > 0)
            {
                if (paths == null)
                {
                    paths = new ArrayList<String>(deselectedList);
                }
                else
                {
                    paths.addAll(deselectedList);
                }
            }
        }

        PveNode sourceInfo = null;
        // Only this source's id is passed to the builder, and multiple-host mode follows the
        // backup set; with no source, sourceInfo stays null.
        sourceInfo = source != null ? new PveNodeBuilder(source.getClient(PveConnectionOptions.getDefault()),
            backupSet != null && backupSet.isMultipleHostBackupSet(), new Integer[] { source.getId() }, null).build() : null;

        // With no source information the root defaults to expandable, selectable and
        // child-loadable, so the tree still shows an expandable root.
        ExplorerNode root = new ProxmoxSourceNode(sourceInfo, backupSet, serverIcon,
            "ProxmoxVE",
            sourceInfo == null || sourceInfo.isExpandable(),
            sourceInfo == null || sourceInfo.isSelectable(),
            isSelectionEnabled(),
            sourceInfo == null || sourceInfo.hasChildren(),
            paths);
        // Without a source the root is returned unloaded, so no listing is attempted.
        if (source == null) return root;

        root.loadChildren();

        return root;
    }

}
