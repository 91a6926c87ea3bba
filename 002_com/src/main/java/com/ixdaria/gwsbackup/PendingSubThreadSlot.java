package com.ixdaria.gwsbackup;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.action.backup.file.AbstractBreakDownableMainCmd;
import com.ixdaria.obx.core.backup.googleworkspace.GwsBackupMgr;
import com.ixdaria.obx.core.backup.googleworkspace.GwsMainBackupMgr;
import com.ixdaria.obx.cxp.cloud.AbstractFilter;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.FilterSettings;
import com.ixdaria.obx.cxp.cloud.GwsFilter;
import com.ixdaria.obx.cxp.cloud.SelectedSource;

import java.util.ArrayList;

/**
 * Pending thread slot for one Google Workspace user.
 *
 * <p>The slot waits in a category group until the user-specific
 * {@link BackupGwsSubCmd} can be created.</p>
 */
class PendingSubThreadSlot extends com.ixdaria.obx.core.backup.file.PendingSlot {

    /**
     * Parent GWS backup command.
     */
    final BackupGwsCmd cmd;

    /**
     * User key represented by this pending slot.
     */
    protected String ownerKey;

    /**
     * Selected sources of this user.
     */
    protected ArrayList<SelectedSource> selectedSources;

    /**
     * Creates a pending slot for one GWS user.
     *
     * @param cmd parent GWS backup command
     * @param ownerKey user key represented by this slot
     * @param selectedSources selected sources of this user
     */
    protected PendingSubThreadSlot(BackupGwsCmd cmd, String ownerKey, ArrayList selectedSources) {
        super();

        this.cmd = cmd;
        this.ownerKey = ownerKey;
        this.selectedSources = selectedSources;
    }

    /**
     * Claims this user at the parent command and creates its sub-command.
     *
     * <p>If no sub-command is created, the user is released again.</p>
     *
     * @return created sub-command, or {@code null} when the user cannot be claimed
     * @throws Exception if sub-command setup fails
     */
    protected BackupGwsSubCmd acquireSubCmd() throws Exception {
        // Check if the slot is available to claim
        if (!cmd.acquireUser(ownerKey)) {
            return null;
        }

        // Starts false, so an exception from buildSubCmd or a null result both lead to releaseUser
        // in the finally block.
        boolean hasSubCmd = false;

        try {
            BackupGwsSubCmd subCmd = buildSubCmd();
            hasSubCmd = subCmd != null;
            return subCmd;
        } finally {
            // Release the user if no sub-command was created
            if (!hasSubCmd) {
                cmd.releaseUser(ownerKey);
            }
        }
    }

    /**
     * Creates a sub-command with a user-scoped backup set and a cloned event.
     *
     * @return sub-command for this pending-slot user
     * @throws Exception if the sub-command cannot be created
     */
    protected BackupGwsSubCmd buildSubCmd() throws Exception {
        // Only the clone is narrowed to this user's sources, scope and filters. The parent's
        // backupSet is only read.
        BackupSet subBackupSet = cmd.backupSet.clone();
        subBackupSet.setSelectedSourceKeyList(selectedSources);

        AbstractBreakDownableMainCmd.applyUserScope(cmd.backupSet, subBackupSet, ownerKey, BackupGwsCmd.scopeMode);

        // Keep only the GWS filters that are effective for this user
        FilterSettings filterSettings = subBackupSet.getFilterSettings();
        for (AbstractFilter filter : filterSettings.getFilterList()) {
            if (!(filter instanceof GwsFilter) || !((GwsFilter) filter).isEffective(ownerKey)) {
                filterSettings.removeFilter(filter);
            }
        }

        // Each sub-command gets its own cloned event rather than the parent's instance.
        BackupSetEvent subBsEvent = cmd.backupSetEvent.clone();
        // Assumes the parent's manager is a GwsMainBackupMgr. Any other type fails with a
        // ClassCastException before a sub-command exists, and the user is then released.
        GwsBackupMgr userBackupMgr = ((GwsMainBackupMgr) cmd.backupMgr).getUserBackupMgr(ownerKey);

        return cmd.newSubCmd(subBackupSet, subBsEvent, ownerKey, userBackupMgr);
    }

    /**
     * Identifies the slot by its GWS user.
     *
     * @return display label
     */
    @Override
    public String toString() {
        return "PendingSubThreadSlot (" + ownerKey + ")";
    }

    /**
     * Delegates to {@link #acquireSubCmd()}.
     *
     * @return created GWS sub-command
     * @throws Exception if sub-command creation fails
     */
    @Override
    protected com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd acquireCmd() throws Exception {
        return acquireSubCmd();
    }

}
