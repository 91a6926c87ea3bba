/*
 * Restore panel for virtual machine backups. After the base layout is built, its tree pane is
 * swapped for a ProxmoxTreeRestorer wired to the shared tree listener, and the file table gets a
 * renderer that adds disk tooltips; the explorer stays hidden unless the debug property is set.
 * validateSelection runs the base checks, then one rule set for the restore mode: granular allows
 * one selected entry, run-direct with PVE options requires every collected VM node to be fully
 * selected, and alternate requires each selected entry to be a whole VM node.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

import java.awt.BorderLayout;
import java.util.ArrayList;

public class ProxmoxRestoreExplorer
    extends RestorePanelBase
{
    /** True when the system property Proxmox.Restore.DebugExplorer is "true". */
    protected static final boolean debugExplorer = "true".equalsIgnoreCase(System.getProperty("Proxmox.Restore.DebugExplorer"));

    public ProxmoxRestoreExplorer(RestoreItemTable parent, RestoreSet wizard)
    {
        super(parent, wizard);
        initLayout();
    }

    /** overrides to replace the tree with a {@link ProxmoxTreeRestorer} */
    @Override
    protected void initLayout()
    {
        // The base layout runs first so contentPanel and treePane exist before the tree is
        // replaced.
        super.initLayout();
        contentPanel.remove(treePane);
        ProxmoxTreeRestorer treeRestorer = new ProxmoxTreeRestorer(itemTable, restoreSet);
        treePane = treeRestorer;
        treeRestorer.setBorder(null);
        contentPanel.add(treeRestorer, BorderLayout.CENTER);
        fileTable.setNodeRenderer(new ProxmoxTableCellRenderer());

        // The new tree reports to the same treeListener the base panel uses.
        treeRestorer.setListener(treeListener);
    }

    @Override
    public void setExplorerVisible(boolean flag)
    {
        // Without the debug property every call hides the explorer, whatever flag is passed.
        super.setExplorerVisible(debugExplorer ? flag : false);
    }

    @Override
    public void validateSelection(RestoreSet wizard)
        throws Exception
    {
        super.validateSelection(wizard);
        RestoreProfile profile = wizard.getProfile();
        // Modes are tested in this order and only the first match applies, so a granular restore
        // never reaches the run-direct or alternate rules.
        if (wizard.isGranularRestore())
        {
            // Two or more entries in the profile's selected files throw.
            if (profile.getSelectedFiles().size() > 1)
            {
                throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle
                    .getMessage("IN_GRANULAR_RESTORATION", Messages.bundle.getMessage("CAN_ONLY_SELECT_ONE_VM_AT_A_TIME_MSG")));
            }
        }
        else if (wizard.isRunDirectRestore())
        {
            // When the restore option has no PVE settings, run-direct selections get no further
            // check here.
            if (wizard.getRestoreOption().getPveOption() != null)
            {
                // check selection
                ArrayList<RestoreFile> files = new ArrayList<RestoreFile>();
                // For each selected entry, collectFiles gathers the selected VM nodes below it;
                // any one of them that is only partly selected fails the whole validation.
                for (RestoreFile f : profile.getSelectedFiles())
                {
                    collectFiles(profile, f, files);
                }
                for (RestoreFile f : files)
                {
                    if (profile.isPartiallySelected(f))
                    {
                        throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle
                            .getMessage("IN_RUN_DIRECT_RESTORATION", Messages.bundle.getMessage("MUST_SELECT_ALL_FILES_OF_VM_NODE_MSG")));
                    }
                }
            }
        }
        else if (wizard.isAlternateRestore())
        {
            // The first selected entry that is not a VM node, or that is only partly selected,
            // throws.
            for (RestoreFile f : profile.getSelectedFiles())
            {
                if (!ProxmoxTreeRestorer.isVmNode(f))
                {
                    throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle
                        .getMessage("IN_ALTERNATE_RESTORATION", Messages.bundle.getMessage("CAN_ONLY_SELECT_VM_NODE_MSG")));
                }
                if (profile.isPartiallySelected(f))
                {
                    throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle
                        .getMessage("IN_ALTERNATE_RESTORATION", Messages.bundle.getMessage("MUST_SELECT_ALL_FILES_OF_VM_NODE_MSG")));
                }
            }
        }
    }

    /**
     * Utility method.
     * <p>
     * Collect selected VM or disk nodes of selected sources for validation.
     */
    public static void collectFiles(RestoreProfile profile,
                                    RestoreFile parent,
                                    ArrayList<RestoreFile> result)
    {
        // Lists the children of parent, or the root when parent is null. The walk descends only
        // through selected non-VM nodes and stops at VM nodes without listing inside them. Errors
        // are passed on to the caller as unchecked exceptions, so a partial result is never
        // returned silently.
        if (profile == null) return;
        try
        {
            for (RestoreFile f : profile.getFileBrowser().listFiles(parent != null ? parent.getFullPath() : ""))
            {
                // Skipping an unselected entry also skips everything beneath it.
                if (!profile.isSelected(f)) continue;
                if (ProxmoxTreeRestorer.isVmNode(f))
                {
                    result.add(f);
                }
                else
                {
                    collectFiles(profile, f, result);
                }
            }
        }
        catch (Throwable t)
        {
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            throw new RuntimeException(t);
        }
    }
}
