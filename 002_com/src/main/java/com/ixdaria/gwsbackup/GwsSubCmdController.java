package com.ixdaria.gwsbackup;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.obx.core.action.backup.file.AbstractBreakDownableMainCmd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Sub-command controller for concurrent Google Workspace backup execution.
 *
 * <p>Backup work is split into the categories Others, Drive, Gmail and Chat. Each
 * category that receives its own capacity gets its own
 * {@link com.ixdaria.obx.core.backup.file.SubCmdGroup}; categories without capacity
 * of their own share the Others group.</p>
 */
public class GwsSubCmdController extends com.ixdaria.obx.core.backup.file.AbstractSubCmdController {

    /**
     * Orders the category groups by their order value, then by their maximum
     * sub-command count.
     */
    private static final Comparator<com.ixdaria.obx.core.backup.file.SubCmdGroup> SUB_CMD_ORDER = (subCmd1, subCmd2) -> {
        // Lower order values come first. Groups with equal order are ranked by the smaller
        // maximum, so nextUnit offers work to the smaller group first.
        int order1 = subCmd1.getOrder();
        int order2 = subCmd2.getOrder();
        if (order1 == order2) {
            return Integer.compare(subCmd1.getNumSubCmdMax(), subCmd2.getNumSubCmdMax());
        }

        return Integer.compare(order1, order2);
    };

    /**
     * Heap reserve for each category group: the shared reserve plus 4 MB.
     */
    private static final long reservedHeapSize = com.ixdaria.obx.core.backup.file.MemoryInfo.reservedSize + (1 << 22);

    /**
     * Status text built by {@link #buildStatus(AbstractBreakDownableMainCmd, long)}.
     */
    private String statusText;

    /**
     * Maps the category keys Others, Drive, Gmail and Chat to their groups.
     */
    private final Map<String, com.ixdaria.obx.core.backup.file.SubCmdGroup> subCmdByName;

    /**
     * Distinct category groups created for this backup run.
     */
    private final List<com.ixdaria.obx.core.backup.file.SubCmdGroup> subCmds;

    /**
     * Creates category groups and distributes the available sub-commands.
     *
     * <p>With one sub-command only Others exists; two adds Drive, three adds Gmail and
     * four adds Chat. Sub-commands above four are split between Drive and Gmail, with
     * Gmail receiving a third of them.</p>
     *
     * @param parent the GWS backup command that provides the concurrency settings
     */
    public GwsSubCmdController(BackupGwsCmd parent) {
        super(parent);

        int availableSubCmd = parent.getAvailableSubCmd();
        // Every later branch assumes at least the Others group exists, so zero or negative
        // capacity must stop construction here.
        if (availableSubCmd < 1) {
            throw new RuntimeException("No SubCmd could be created for MaxConcurrentRequest=" + parent.getMaxConcurrentRequest());
        }

        subCmdByName = new HashMap<>();
        subCmds = new ArrayList<>();

        // Worked example: with 10 available, 6 are extra. Gmail gets 6 / 3 = 2 of them and Drive
        // gets 6 - 2 = 4. That gives Others 1, Drive 5, Gmail 3 and Chat 1, which adds up to 10.
        // With 5 available, Gmail gets 0 and Drive 1 (1, 2, 1, 1). Below 4 available, both extras
        // are clamped to 0.
        int numGmailSubCmd = Math.max((availableSubCmd - 4) / 3, 0);
        int numDriveSubCmd = Math.max(availableSubCmd - 4 - numGmailSubCmd, 0); // Drive may take the remainder.

        com.ixdaria.obx.core.backup.file.SubCmdGroup othersSubCmd = createSubCmd(1, "Others");
        subCmdByName.put("Others", othersSubCmd);
        subCmds.add(othersSubCmd);

        // Every category without a group of its own is mapped to the Others instance. This keeps
        // all four keys in subCmdByName, while subCmds holds each group once. For any input of 1
        // or more, the maxima in subCmds add up to availableSubCmd.
        if (availableSubCmd >= 2) {
            com.ixdaria.obx.core.backup.file.SubCmdGroup driveSubCmd = createSubCmd(1 + numDriveSubCmd, "Drive");
            subCmdByName.put("Drive", driveSubCmd);
            subCmds.add(driveSubCmd);
        } else {
            subCmdByName.put("Drive", othersSubCmd);
        }

        if (availableSubCmd >= 3) {
            com.ixdaria.obx.core.backup.file.SubCmdGroup mailSubCmd = createSubCmd(1 + numGmailSubCmd, "Gmail");
            subCmdByName.put("Gmail", mailSubCmd);
            subCmds.add(mailSubCmd);
        } else {
            subCmdByName.put("Gmail", othersSubCmd);
        }

        if (availableSubCmd >= 4) {
            com.ixdaria.obx.core.backup.file.SubCmdGroup chatSubCmd = createSubCmd(1, "Chat");
            subCmdByName.put("Chat", chatSubCmd);
            subCmds.add(chatSubCmd);
        } else {
            subCmdByName.put("Chat", othersSubCmd);
        }

        // Runs after all groups are added, because the status lists every entry of subCmds.
        buildStatus(parent, SystemInfo.getCurrentHeapSize());
    }

    /**
     * Creates one category group with a pool size of 4.
     *
     * @param numSubCmdMax maximum concurrent commands allowed for this category
     * @param name name of the category group
     * @return the configured category group
     */
    private com.ixdaria.obx.core.backup.file.SubCmdGroup createSubCmd(int numSubCmdMax, String name) {
        // Every category shares the same pool size of 4 and the same heap reserve. Only the
        // maximum differs.
        return new com.ixdaria.obx.core.backup.file.SubCmdGroup(mainCmd, numSubCmdMax, 4, reservedHeapSize, name);
    }

    /**
     * Resolves the category group owning a command.
     *
     * @param cmd the GWS sub-command
     * @return the category group for the command item
     */
    private com.ixdaria.obx.core.backup.file.SubCmdGroup getSubCmdForCmd(com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd cmd) {
        return getSubCmdForItem(cmd.getItemKey());
    }

    /**
     * Resolves the category group that should take a pending slot.
     *
     * @param slot pending thread slot that may produce a sub-command
     * @return the category group, or {@code null} for unsupported slot types
     */
    private com.ixdaria.obx.core.backup.file.SubCmdGroup getSubCmdForSlot(com.ixdaria.obx.core.backup.file.PendingSlot slot) {
        // Only this slot type carries an owner key. Other types yield null, and enqueueSlot turns
        // that into an exception.
        if (slot instanceof PendingSubThreadSlot) {
            return getSubCmdForItem(((PendingSubThreadSlot) slot).ownerKey);
        }

        return null;
    }

    /**
     * Maps a GWS item key to the category group used to execute it.
     *
     * <p>Keys that match no category fall back to Others.</p>
     *
     * @param itemKey GWS item key or service key
     * @return the category group configured for the key
     */
    private com.ixdaria.obx.core.backup.file.SubCmdGroup getSubCmdForItem(String itemKey) {
        // The checks run in sequence and a later match overrides an earlier one. A key that
        // matches both the Gmail and the Drive tests goes to Drive, and any Chat match wins over
        // both.
        String key = "Others";

        if (com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil.isGmailKey(itemKey)) {
            key = "Gmail";
        }

        if (com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil.isDriveKey(itemKey) ||
                com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil.isDriveRelatedKey(itemKey)) {
            key = "Drive";
        }

        if (com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil.isChatKey(itemKey) ||
                com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil.isChatRelatedKey(itemKey) ||
                com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil.isChatExtraKey(itemKey)) {
            key = "Chat";
        }

        // The constructor puts all four keys, so this lookup does not return null for any of them.
        return subCmdByName.get(key);
    }

    /**
     * Returns the cached GWS status string.
     *
     * @return summary of controller capacity and category configuration
     */
    @Override
    public String toString() {
        return statusText;
    }

    /**
     * Returns the total maximum concurrency across all category groups.
     *
     * @return sum of the configured maximum commands for every category
     */
    @Override
    public int getMaxConcurrentTotal() {
        // Others appears in subCmds once, even when it stands in for several categories, so shared
        // capacity is not counted twice.
        return subCmds.stream().mapToInt(com.ixdaria.obx.core.backup.file.SubCmdGroup::getNumSubCmdMax).sum();
    }

    /**
     * Returns the per-command task allowance of the category group owning the command.
     *
     * @param seaCmd the command requesting an execution allowance
     * @return maximum concurrent tasks allowed for this command
     */
    @Override
    public int getMaxConcurrentTasksPerCmd(com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd seaCmd) {
        com.ixdaria.obx.core.backup.file.SubCmdGroup subCmd = getSubCmdForCmd(seaCmd);
        if (subCmd == null) {
            throw new RuntimeException("[GwsSubCmdController.getMaxConcurrentTasksPerCmd] Un-expected subCmd instance"); 			}
        return subCmd.getMaxTasksPerCmd();
    }

    /**
     * Returns the total number of running work units across all categories.
     *
     * @return running unit count summed from every category group
     */
    @Override
    protected int getRunningCount() {
        return subCmds.stream().mapToInt(com.ixdaria.obx.core.backup.file.SubCmdGroup::getRunningCount).sum();
    }

    /**
     * Returns the total number of queued work units across all categories.
     *
     * @return queued unit count summed from every category group
     */
    @Override
    protected int getQueuedCount() {
        return subCmds.stream().mapToInt(com.ixdaria.obx.core.backup.file.SubCmdGroup::getQueuedCount).sum();
    }

    /**
     * Collects the units of every category group.
     *
     * @return work units from all category groups
     */
    protected List<com.ixdaria.obx.core.backup.file.SubCmdUnit> getSubCmdUnits() {
        return subCmds.stream()
                      .flatMap(subCmd -> subCmd.getUnits().stream())
                      .collect(Collectors.toList());
    }

    /**
     * Removes a command from its owning category group.
     *
     * @param seaCmd command to remove
     * @return result reported by the category group
     */
    @Override
    protected boolean removeCmd(com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd seaCmd) {
        com.ixdaria.obx.core.backup.file.SubCmdGroup subCmd = getSubCmdForCmd(seaCmd);
        if (subCmd == null) {
            throw new RuntimeException("[GwsSubCmdController.remove] Un-expected subCmd instance"); 			}
        return subCmd.remove(seaCmd);
    }

    /**
     * Adds a pending slot to the category group that owns its GWS item.
     *
     * @param slot pending slot to enqueue
     * @return result reported by the category group
     */
    @Override
    protected int enqueueSlot(com.ixdaria.obx.core.backup.file.PendingSlot slot) {
        com.ixdaria.obx.core.backup.file.SubCmdGroup subCmd = getSubCmdForSlot(slot);
        if (subCmd == null) {
            throw new RuntimeException("[GwsSubCmdController.enqueue] Un-expected slot instance"); 	    		}
        return subCmd.enqueue(slot);
    }

    /**
     * Does nothing; this controller keeps no state per slot class.
     *
     * @param slotClass removed pending-slot class
     */
    @Override
    protected void onSlotClassRemoved(Class<? extends com.ixdaria.obx.core.backup.file.PendingSlot> slotClass) {
    }

    /**
     * Selects the next queued unit across category groups.
     *
     * <p>Groups are sorted first. Groups without queued units are skipped; when a
     * group with queued units lacks heap, no unit is started at all.</p>
     *
     * @param fileCacheRatio file-cache ratio passed to each group
     * @param currentHeapSize current JVM heap size
     * @return next unit ready to run, or {@code null} when no work should start now
     * @throws Exception if a category group cannot select work
     */
    @Override
    protected com.ixdaria.obx.core.backup.file.SubCmdUnit nextUnit(double fileCacheRatio, long currentHeapSize) throws Exception {
        // The list is sorted in place on each call, so subCmds keeps the last sorted order between
        // calls.
        subCmds.sort(SUB_CMD_ORDER);
        for (com.ixdaria.obx.core.backup.file.SubCmdGroup subCmd : subCmds) {
            if (!subCmd.hasQueuedUnits())
                continue;
            // Returning here rather than continuing means a group short of heap also blocks every
            // group ranked after it in this pass.
            if (!subCmd.hasEnoughHeap(maxHeapSize, currentHeapSize))
                return null;
            com.ixdaria.obx.core.backup.file.SubCmdUnit unit = subCmd.pollUnit(fileCacheRatio, currentHeapSize);
            if (unit != null)
                return unit;
        }

        return null;
    }

    /**
     * Builds and caches the display string for this controller.
     *
     * @param seaCmd GWS command requesting status build
     * @param currentHeapSize current JVM heap size to include in status
     */
    @Override
    public void buildStatus(AbstractBreakDownableMainCmd<?, ?> seaCmd, long currentHeapSize) {
        statusText = "[GwsSubCmdController] MaxHeapSize="
                    + com.ixdaria.obx.core.backup.file.MemoryInfo.format(maxHeapSize)
                    + ", CurrentHeapSize="
                    + com.ixdaria.obx.core.backup.file.MemoryInfo.format(currentHeapSize)
                    + ", BaseReservedMemory="
                    + com.ixdaria.obx.core.backup.file.MemoryInfo.format(baseReservedMemory)
                    + ", AvailableSubCmd="
                    + seaCmd.getAvailableSubCmd();

        for (com.ixdaria.obx.core.backup.file.SubCmdGroup subCmd : subCmds) {
            statusText += ", "
                        + "NumSubCmdMax="
                        + subCmd.toString();
        }
    }

    /**
     * Returns every work unit of all category groups.
     *
     * @return units from all category groups
     */
    @Override
    protected Collection getAllUnits() {
        return getSubCmdUnits();
    }

}
