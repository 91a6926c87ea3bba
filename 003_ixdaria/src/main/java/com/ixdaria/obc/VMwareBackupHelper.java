/*
 * Runs a VMware backup job to a remote backup set, a local copy, or both, and reports progress
 * through cmd.backupSetEvent. runBackupSet starts the worker threads and scans the host inventory.
 * It then backs up the top-level files, classifies each VM by quota and VDDK/CBT support, and
 * backs the VM up once its watchdog lets it start. For each VM, backupVmEntries repeats
 * backupVmWithSnapshot, which spools the files, takes a snapshot, runs backupChanges and then
 * removes the snapshot. runBackupSet must run first because it assigns vcenter and both tasks, and
 * the accessFailed flag and the parked entry lists are shared across calls.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFile;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.rpc.BackupSetDispatcher;
import com.ixdaria.obc.ui.LanguageChooserListener;
import com.vmware.vim25.mo.HostSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Throughout, a boolean named remote or checkRecorded, and the argument to getEntry,
 * isQuotaExceeded or hasBackup, is true for the local-copy side (cmd.localBackup, pendingTask) and
 * false for the remote side (cmd.remoteBackup, backupSetTask), following how runBackupSet and
 * runBackupPass wire the change files.
 */
class VMwareBackupHelper implements DebugFlags, ErrorHandler
{
    /**
     * Host connection; null until runBackupSet assigns it, so every snapshot, spooling and scanner
     * method depends on that call having happened first.
     */
    private VMHostVCenter vcenter;
    /**
     * The local-copy change file (cmd.localChangeFile) viewed as a pending-file task; isRecorded
     * consults it for the true side, and backupChanges marks it done when the remote pass
     * completes.
     */
    private PendingFileBackupTask pendingTask;
    /**
     * The remote request generator (cmd.requestGenerator); its isCompleted result decides whether
     * backupChanges skips the local pass and whether backupVmEntries keeps the remote side for
     * another round.
     */
    private VMwareBackupSet backupSetTask;
    /**
     * Stored files of the false side parked by collectFile because they have a target canonical
     * path; findEntry and releaseEntries later move each one onto the matching entry.
     */
    private ArrayList fullEntries;
    /**
     * Stored files of the true side parked by collectFile, handled the same way as fullEntries.
     */
    private ArrayList deltaEntries;
    /**
     * Set to true only by reportError on an accessFail error; runBackupPass, spoolTree and
     * backupChanges clear it before a step and read it afterwards, and waitForTask uses it to shut
     * a generator down.
     */
    private boolean accessFailed;
    /**
     * Records the copy argument of the most recent backupNode call.
     */
    private boolean copyFlag;
    private final VMwareUploadCmd cmd;

    public VMwareBackupHelper(VMwareUploadCmd uploadCmd)
    {
        cmd = uploadCmd;
        this.vcenter = null;

        fullEntries = new ArrayList();
        deltaEntries = new ArrayList();

        accessFailed = false;
        copyFlag = false;
    }

    /**
     * Waits for the remote generator first, then flushes the local backup before waiting for the
     * local task, so buffered local work is handed over before its completion is polled. Either
     * wait is skipped when its task is null.
     */
    protected void waitForTasks(boolean cancelling)
    {
        if(this.backupSetTask != null)
        {
            this.waitForTask(this.backupSetTask, cancelling);
        }
        if(pendingTask != null)
        {
            cmd.localBackup.flush();
            this.waitForTask(pendingTask, cancelling);
        }
    }

    /**
     * Blocks until the generator reports finished or the command is stopped: a 2-second pause,
     * then a poll every second. When cancelling and an accessFail has been reported, shutdown is
     * requested on every poll until the generator finishes. Interrupts are swallowed, so
     * interrupting the thread does not end the wait.
     */
    protected void waitForTask(RequestGenerator generator, boolean cancelling)
    {
        if(generator != null)
        {
            try
            {
                Thread.sleep(2000L);
            }
            catch(InterruptedException _ex) { }
            do
            {
                if(cancelling && accessFailed)
                {
                    generator.shutdown();
                }
                try
                {
                    Thread.sleep(1000L);
                }
                catch(InterruptedException _ex) { }
            } while(!cmd.stopped && !generator.isFinished());
        }
    }

    /**
     * Uploads one change file's view of the tree by building a runner and calling uploadFileList
     * with a fresh empty list. A stopped command or a null change file does nothing. Callers
     * follow it with waitForTasks.
     */
    protected void backupNode(FileSourceScanner scanner, BackupSetChangeFile changeFile, boolean flag, BackupTreeNode node, boolean copy) throws IOException
    {
        if(cmd.stopped)
        {
            return;
        }
        if(changeFile != null)
        {
            VMwareBackupRunner runner;
            {
                runner = new VMwareBackupRunner(changeFile, scanner, cmd.backupSetEvent, flag, node, copy);
            }
            copyFlag = copy;
            runner.uploadFileList(cmd.backupSet, new ArrayList());
        }
    }

    /**
     * Backs up the remote side (deltaChanges) first, then the local side (fullChanges), waiting
     * for the tasks after each. If the remote task reports completed, the local pass is not run;
     * pendingTask is only marked done, which makes backupVmEntries go round again. A non-null
     * previousState marks a per-VM call: it clears accessFailed and turns on cancelling, so
     * waitForTask shuts a generator down if access then fails. runBackupSet passes null for the
     * top-level files.
     */
    protected void backupChanges(FileSourceScanner scanner, BackupSetChangeFile fullChanges, BackupSetChangeFile deltaChanges,
                                 BackupTreeNode node, Object previousState) throws IOException
    {
        int apply = 0;
        boolean cancelling = false;
        if(previousState != null)
        {
            accessFailed = false;
            cancelling = true;
        }
        if(deltaChanges != null)
        {
            if(this.backupSetTask != null)
            {
                // Gives the remote task the current VM object and clears its paths before this
                // pass; backupVmEntries resets the object to null before each round.
                this.backupSetTask.setObject(previousState);
                this.backupSetTask.clearPaths();
            }
            this.backupNode(scanner, deltaChanges, false, node, false);
            this.waitForTasks(cancelling);
            if(this.backupSetTask != null)
            {
                // apply becomes 1 only when the remote task reports completed after this pass; it
                // stays 0 when there were no remote changes or no task.
                apply = this.backupSetTask.isCompleted() ? 1 : 0;
            }
        }
        if(fullChanges != null)
        {
            if(apply != 0)
            {
                if(pendingTask != null)
                {
                    pendingTask.markDone();
                }
                return;
            }
            if(pendingTask != null)
            {
                pendingTask.setSavedState(previousState);
                pendingTask.clearPendingPaths();
            }
            // The local pass gives the runner !cmd.seedLoad and copy = true, where the remote pass
            // above gives false for both.
            this.backupNode(scanner, fullChanges, !cmd.seedLoad, node, true);
            this.waitForTasks(cancelling);
        }
    }

    /**
     * Backs up one VM chosen by runBackupSet, using both change files from cmd. Nodes whose entry
     * reports isVmWithDisk are skipped. Any exception is logged with the VM name and reason and
     * then swallowed, so one failing VM does not stop the loop over the remaining VMs.
     */
    protected void backupVm(FileSourceScanner scanner, BackupTreeNode node)
    {
        if(node.getEntry().isVmWithDisk())
        {
            return;
        }
        try
        {
            this.backupVmEntries(scanner, cmd.localBackup, cmd.remoteBackup, node);
        }
        catch(Exception ex)
        {
            logError(new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_VM_BACKUP_ERROR")).append(" ").append(cmd.obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(scanner.getEntryName(node)).append("\"").append(" ").append(cmd.obcRes.getMessage("REASON")).append(" = \"").append(ex.getMessage()).append("\"").toString());
        }
    }

    /**
     * Decides one side of a VM. It returns vddkFlag as a Boolean when that side can be backed up,
     * or null after logging a skip. With vddkFlag set, the source must be a VddkVm and no VDDK
     * failure may be pending. Without it, a VddkVm source is replaced on the node and its parent
     * by a cloned plain config, and an info line gives the reason when one exists.
     */
    private Boolean checkVddkSupport(BackupTreeNode node, boolean vddkFlag, VddkException vddkFailure, boolean localSource)
    {
        InventoryObject vmObj = node.getEntry().getSource();
        try
        {
            if(vddkFlag)
            {
                if(!(vmObj instanceof VddkVm))
                {
                    throw new ConfigException(cmd.obcRes.getMessage("VMWARE_VDDK_NOT_ENABLE"));
                }
                if(vddkFailure != null)
                {
                    throw vddkFailure;
                }
            }
            else if(vmObj instanceof VddkVm)
            {
                VmConfig vm = ((VddkVm)vmObj).cloneConfig();
                node.getEntry().setSource(vm);
                BackupTreeNode parent = node.getParent();
                if(parent != null)
                {
                    parent.getEntry().setSource(vm);
                }
                String msg = new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_VDDK_BACKUP_NOT_SUPPORT")).append(" ").append(cmd.obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vm.getEntityKey()).append("\"").toString();
                if(vddkFailure != null)
                {
                    msg = new StringBuffer().append(msg).append(" ").append(cmd.obcRes.getMessage("REASON")).append(" = \"").append(vddkFailure.getMessage()).append("\"").toString();
                }
                // Local-side messages get the local-copy prefix, as everywhere else in this class.
                if(localSource)
                {
                    msg = cmd.obcRes.getMessage("BS_GENERAL_MSG", cmd.obcRes.getMessage("BS_LOCAL_COPY"), msg);
                }
                logInfo(msg, false);
            }
            return new Boolean(vddkFlag);
        }
        catch(Exception ex)
        {
            String msg = cmd.obcRes.getMessage("VMWARE_BACKUP_SKIP", vmObj.getEntityKey());
            msg = new StringBuffer().append(msg).append(" ").append(cmd.obcRes.getMessage("REASON")).append(" = \"").append(ex.getMessage()).append("\"").toString();
            if(localSource)
            {
                msg = cmd.obcRes.getMessage("BS_GENERAL_MSG", cmd.obcRes.getMessage("BS_LOCAL_COPY"), msg);
            }
            logError(msg);
        }
        return null;
    }

    /**
     * Makes sure CBT is on for the VM and its devices. If CBT is already on but a device lacks it
     * and the backup set allows CBT, tracking is toggled and the devices are checked again. A
     * device still lacking it, or CBT off while the backup set disallows it, throws VddkException.
     * Otherwise the enabled state is returned, which classifyVm stores as vddkCapable.
     */
    private boolean enableCbt(VddkVm vm) throws VddkException
    {
        boolean enabled = vm.isChangeTrackingEnabled();
        if(enabled)
        {
            // Devices are reloaded first so the device check below reads their current state.
            vm.reloadDevices();
            boolean disabled = vm.hasDeviceWithoutChangeTracking();
            if(disabled && cmd.backupSet.isCbtEnabled())
            {
                logInfo(cmd.obcRes.getMessage("VMWARE_VDDK_VM_CBT_AUTO_ENABLE", vm.getEntityKey()), true);
                // Tracking is switched off and then on, and the device check is repeated; if a
                // device still lacks it, the exception below is thrown.
                vm.enableChangeTracking(false);
                vm.enableChangeTracking(true);
                disabled = vm.hasDeviceWithoutChangeTracking();
            }
            if(disabled)
            {
                throw new VddkException("Changed Block Tracking (CBT) option of VM virtual device is not enabled");
            }
        }
        else
        {
            // With CBT off and not allowed by the backup set, the VM cannot use VDDK, and the
            // caller falls back to the non-VDDK path.
            if(!cmd.backupSet.isCbtEnabled())
            {
                throw new VddkException("Changed Block Tracking (CBT) option is not enabled");
            }
            logInfo(cmd.obcRes.getMessage("VMWARE_VDDK_VM_CBT_AUTO_ENABLE", vm.getEntityKey()), true);
            // The result of enableChangeTracking is the value this method returns.
            enabled = vm.enableChangeTracking(true);
        }
        return enabled;
    }

    /**
     * Sorts a VM node into the VDDK or non-VDDK target list. Each side starts from whether the
     * source is a VddkVm, but an existing stored entry overrides this: the side keeps VDDK only if
     * that entry's ext type is VddkVm. CBT is enabled only when an active side wants VDDK. A CBT
     * failure leaves vddkCapable false, so both sides go the non-VDDK way with the failure quoted
     * as the reason.
     */
    private void classifyVm(BackupTreeNode node, ArrayList nonVddkTargets, ArrayList vddkTargets)
    {
        BackupEntry bstEntry = node.getEntry();
        InventoryObject vm = bstEntry.getSource();
        VddkException vddkException = null;
        boolean vddkCapable = false;
        // remoteLocalBse holds the remote side's VDDK choice and localRemoteBse the local side's;
        // both start from the source type.
        boolean remoteLocalBse = vm instanceof VddkVm;
        boolean localRemoteBse = remoteLocalBse;
        BackupFile3 bseRemoteBset = bstEntry.getEntry(false);
        if(bseRemoteBset != null)
        {
            remoteLocalBse = VSphereObjectKind.VddkVm.toString().equals(bseRemoteBset.getExtType());
        }
        BackupFile3 bseLocalBset = bstEntry.getEntry(true);
        if(bseLocalBset != null)
        {
            localRemoteBse = VSphereObjectKind.VddkVm.toString().equals(bseLocalBset.getExtType());
        }
        if(vm instanceof VddkVm)
        {
            boolean bothEnabled = false;
            // Only sides with an active change file count towards enabling CBT.
            if(cmd.remoteBackup != null)
            {
                bothEnabled |= remoteLocalBse;
            }
            if(cmd.localBackup != null)
            {
                bothEnabled |= localRemoteBse;
            }
            if(bothEnabled)
            {
                try
                {
                    vddkCapable = enableCbt((VddkVm)vm);
                }
                catch(VddkException ex)
                {
                    vddkException = ex;
                }
            }
        }

        BackupTreeNode remoteNode = node;
        BackupTreeNode localNode = node.getLocalNode();
        // A null result means the side has no change file or was skipped, and nothing is added to
        // a list for it.
        Boolean remoteAllowed = cmd.remoteBackup != null ? checkVddkSupport(remoteNode, vddkCapable && remoteLocalBse, vddkException, false) : null;
        Boolean localAllowed = cmd.localBackup != null ? checkVddkSupport(localNode, vddkCapable && localRemoteBse, vddkException, true) : null;
        // When both sides are active but disagree, the node is split: the remote node becomes
        // remote-only and the local node local-only, and each goes to its own list. For example,
        // remote true and local false puts the remote node in vddkTargets and the local node in
        // nonVddkTargets. When they agree, only the remote node is added.
        if(remoteAllowed != null && localAllowed != null)
        {
            if(remoteAllowed.booleanValue() != localAllowed.booleanValue())
            {
                remoteNode.setRemoteOnly();
                if(remoteAllowed.booleanValue())
                {
                    vddkTargets.add(remoteNode);
                }
                else
                {
                    nonVddkTargets.add(remoteNode);
                }
                localNode.setLocalOnly();
                if(localAllowed.booleanValue())
                {
                    vddkTargets.add(localNode);
                }
                else
                {
                    nonVddkTargets.add(localNode);
                }
            }
            else
            {
                if(remoteAllowed.booleanValue())
                {
                    vddkTargets.add(remoteNode);
                }
                else
                {
                    nonVddkTargets.add(remoteNode);
                }
            }
        }
        else if(remoteAllowed != null)
        {
            if(remoteAllowed.booleanValue())
            {
                vddkTargets.add(remoteNode);
            }
            else
            {
                nonVddkTargets.add(remoteNode);
            }
        }
        else if(localAllowed != null)
        {
            if(localAllowed.booleanValue())
            {
                vddkTargets.add(localNode);
            }
            else
            {
                nonVddkTargets.add(localNode);
            }
        }
    }

    /**
     * Backs up one VM in rounds until both sides have been dropped or the command stops. A side
     * whose quota is exceeded is dropped up front with an error. After each backupVmWithSnapshot
     * round, the remote side is kept only if the remote task reports completed, and the local side
     * only if pendingTask reports done. For example, a completed remote pass marks pendingTask
     * done in backupChanges, so the next round runs with both sides still set.
     */
    protected void backupVmEntries(FileSourceScanner scanner, BackupSetChangeFile localChanges, BackupSetChangeFile remoteChanges, BackupTreeNode node) throws VddkException, IOException
    {
        if(node == null || node.getEntry() == null)
        {
            return;
        }
        BackupEntry bstEntry = node.getEntry();
        if(!bstEntry.isVmSource())
        {
            return;
        }
        // One skip message serves both sides; the local one only gets the local-copy prefix.
        String failure = new StringBuffer().append(cmd.obcRes.getMessage("SKIP_BACKUP_VM", scanner.getEntryName(node))).append(" ").append(cmd.obcRes.getMessage("REASON")).append(" = \"").append(cmd.obcRes.getMessage("VM_QUOTA_EXCEEDED")).append("\"").toString();
        if(remoteChanges != null && bstEntry.isQuotaExceeded(false))
        {
            remoteChanges = null;
            logError(failure);
        }
        if(localChanges != null && bstEntry.isQuotaExceeded(true))
        {
            localChanges = null;
            logError(cmd.obcRes.getMessage("BS_GENERAL_MSG", cmd.obcRes.getMessage("BS_LOCAL_COPY"), failure));
        }
        // Clears the local task's seen paths once per VM, before the first round.
        if(pendingTask != null)
        {
            pendingTask.clearSeenPaths();
        }

        while(!cmd.stopped)
        {
            if(localChanges == null && remoteChanges == null)
            {
                return;
            }
            // Both tasks' saved objects are cleared before each round; backupChanges sets them to
            // the VM again during the pass.
            if(this.backupSetTask != null)
            {
                this.backupSetTask.setObject(null);
            }
            if(pendingTask != null)
            {
                pendingTask.setSavedState(null);
            }
            this.backupVmWithSnapshot(scanner, localChanges, remoteChanges, node, cmd.backupSet.isDeleteTempFiles());
            if(this.backupSetTask == null || !this.backupSetTask.isCompleted())
            {
                remoteChanges = null;
            }
            if(pendingTask != null && pendingTask.isDone())
            {
                continue;
            }
            localChanges = null;
        }
    }

    /**
     * Backs up one VM from a snapshot. A leftover snapshot with the backup name is removed, the VM
     * is registered and, if it is a VddkVm, prepared; nested finally blocks release the VDDK disk
     * and unregister it whatever happens. Inside, the files are spooled with one retry, the
     * snapshot is taken, entries are copied to a new VM node, backupChanges runs, and the method
     * waits for readers to close. Snapshot removal and, when removeEntries is set, deletion of the
     * spooled files run even if the backup throws.
     */
    protected void backupVmWithSnapshot(FileSourceScanner scanner, BackupSetChangeFile localChanges, BackupSetChangeFile remoteChanges, BackupTreeNode node, boolean removeEntries) throws VddkException, IOException
    {
        // Excluded sides are dropped for this VM only; the caller's variables are not affected.
        if(node.isRemoteExcluded())
        {
            remoteChanges = null;
        }
        if(node.isLocalExcluded())
        {
            localChanges = null;
        }
        VmConfig vm = node.getVm();
        String vmKey = vm.getEntityKey();
        String snapName = vcenter.getBackupSnapshotName();
        String snapDesc = vcenter.getBackupSnapshotDescription();
        if(vcenter.hasSnapshot(vm, snapName))
        {
            vcenter.removeSnapshot(vm, snapName);
        }
        vcenter.registerVm(vm);
        try
        {
            boolean vddkEnabled = false;
            if(vm instanceof VddkVm)
            {
                vddkEnabled = true;
                vcenter.prepareBackup((VddkVm)vm);
            }
            try
            {
                boolean spoolFailed = false;
                // The VM is looked up through the parent node's entry, whose source spoolSource
                // refreshes.
                BackupEntry bstEntry = node.getParent().getEntry();
                while(true)
                {
                    // A fresh root node is made on each attempt, so a retry starts from an empty
                    // tree.
                    BackupTreeNode vmNode = scanner.newRootEntry();
                    if(!cmd.stopped)
                    {
                        // On the first attempt spoolFailed is false, so a VM that cannot be found
                        // is tolerated; on the retry it is true, and the same lookup fails with an
                        // error.
                        if(!spoolSource(bstEntry, vmKey, spoolFailed))
                        {
                            // A VM still missing on the retry ends the loop without a snapshot,
                            // because the try block below checks spoolFailed.
                            spoolFailed = true;
                        }
                        else
                        {
                            waitForSpool(bstEntry, localChanges, remoteChanges);
                            BackupTreeNode sourceNode = scanner.newRootEntry();
                            if(!spoolVddkSource(scanner, bstEntry, sourceNode, localChanges, remoteChanges, vddkEnabled) || !spoolChildren(vmNode, sourceNode, vmKey))
                            {
                                // Spooling failed: retry once, giving up after a second failure or
                                // once the VM can no longer be found
                                if(!spoolFailed)
                                {
                                    spoolFailed = true;
                                    continue;
                                }
                            }
                            else
                            {
                                spoolFailed = false;
                            }
                        }
                    }
                    try
                    {
                        if(!cmd.stopped && !spoolFailed)
                        {
                            this.takeSnapshot(vm, snapName, snapDesc, vddkEnabled);
                            // A non-template VM that still has no snapshot after takeSnapshot gets
                            // a reminder message, and the backup continues without one.
                            if(!vm.isTemplate2() && !vm.hasSnapshot())
                            {
                                logInfo(cmd.obcRes.getMessage("VM_REMIND_NOT_POWER_ON_VM", vmKey), true);
                            }
                            // Entries collected on the scanned node are copied to the fresh VM
                            // node that backupChanges uploads.
                            this.copyEntries(node.getEntry(), vmNode.getEntry());
                            this.backupChanges(scanner, localChanges, remoteChanges, vmNode, vm);
                            // Polls every 500 ms until vcenter reports its readers closed, so the
                            // finally block removes the snapshot only after that or after a stop.
                            while(!cmd.stopped && !vcenter.closeReaders())
                            {
                                new SleepTimer().sleep(500L);
                            }
                        }
                    }
                    finally
                    {
                        // Runs after success and failure alike, including a VddkException from
                        // takeSnapshot.
                        this.removeSnapshot(vm, snapName);
                        if(removeEntries)
                        {
                            deleteEntryFiles(vm);
                        }
                    }
                    // Leaves after a single snapshot attempt; only the spool retry above loops.
                    break;
                }
            }
            finally
            {
                if(vddkEnabled)
                {
                    vcenter.releaseVddkDisk();
                }
            }
        }
        finally
        {
            vcenter.unregisterVm(vm);
        }
    }

    /**
     * Replaces the entry's source with the VM that vcenter finds for the current source. A missing
     * VM is an error only when failOnMissing is set: then a spooling failure and a skip are logged
     * and false is returned. Otherwise the old source is kept and true is returned.
     */
    protected boolean spoolSource(BackupEntry item, String name, boolean failOnMissing)
    {
        VmConfig vm = (VmConfig)vcenter.getVmByKey(item.getSource());
        if(vm != null)
        {
            item.setSource(vm);
        }
        else if(failOnMissing)
        {
            logError(new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_SPOOLING_FAILED")).append(" (").append(name).append(")").toString());
            logError(cmd.obcRes.getMessage("VMWARE_BACKUP_SKIP", name));
            return false;
        }
        return true;
    }

    /**
     * Waits one second, then marks the sides whose stored entry is already recorded by their task:
     * the remote entry through markFullDone and the local one through markLatestDone. Only sides
     * with a change file are checked.
     */
    protected void waitForSpool(BackupEntry item, BackupSetChangeFile localChanges, BackupSetChangeFile remoteChanges)
    {
        new SleepTimer().sleep(1000L);
        if(remoteChanges != null && isRecorded(item.getEntry(false), false))
        {
            item.markFullDone();
        }
        if(localChanges != null && isRecorded(item.getEntry(true), true))
        {
            item.markLatestDone();
        }
    }

    /**
     * Builds a temporary tree holding just this VM's entry under a new root and logs the spooling
     * start, adding the VDDK label when enabled. It then runs a full-depth runBackupPass with
     * source as the target, so the VM's disks and files are checked and attached under source and
     * the stored listings are read for them. Returns that pass's result.
     */
    protected boolean spoolVddkSource(FileSourceScanner scanner, BackupEntry item, BackupTreeNode source, BackupSetChangeFile localChanges, BackupSetChangeFile remoteChanges, boolean vddkEnabled) throws BfsAccessException
    {
        BackupTreeNode spoolNode = scanner.newEntry(item);
        String msg = cmd.obcRes.getMessage("VMWARE_SPOOLING_FROM", scanner.getEntryName(spoolNode));
        if(vddkEnabled)
        {
            msg = new StringBuffer().append(msg).append(" (").append(cmd.obcRes.getMessage("VMWARE_VDDK_LABLE")).append(")").toString();
        }
        logInfo(msg, true);
        scanner.applyNormalEntry(spoolNode);
        BackupTreeNode backupNode = scanner.newRootEntry();
        backupNode.addChild(spoolNode);
        return runBackupPass(scanner, localChanges, remoteChanges, backupNode, source, true);
    }

    /**
     * Moves the VM nodes found under target into source and writes their local files with
     * spoolTree. Returns false, after logging a skip, when target has no VM nodes, and false when
     * spooling reports an access failure. A VddkException is rethrown and reaches backupVm, which
     * logs it. Any other exception is reported as an accessFail error, which also sets
     * accessFailed.
     */
    protected boolean spoolChildren(BackupTreeNode source, BackupTreeNode target, String name) throws VddkException
    {
        BackupTreeNode[] children = target.getVmNodes();
        if(children == null)
        {
            logError(cmd.obcRes.getMessage("VMWARE_BACKUP_SKIP", name));
            return false;
        }
        for(BackupTreeNode child : children)
        {
            source.addChild(child);
        }
        try
        {
            if(!spoolTree(source))
            {
                return false;
            }
            return true;
        }
        catch(Exception ex)
        {
            // VMHostVCenter throws VddkException unchecked.
            if(ex instanceof VddkException)
            {
                throw (VddkException)ex;
            }
            reportError(new ErrorDetail("accessFail", null, name, null, new String[] {
                "doBackupVm"
            }));
            return false;
        }
    }

    /**
     * Creates the backup snapshot unless the VM is null, already has one, is a template or is
     * suspended. A failure clears the VM's snapshot. With VDDK enabled it then throws
     * VddkException, which ends this VM's backup. Without VDDK it only logs a warning, and the
     * backup goes on without a snapshot.
     */
    protected void takeSnapshot(VmConfig vm, String name, String description, boolean vddkEnabled) throws VddkException
    {
        if(vm == null || vm.hasSnapshot())
        {
            return;
        }
        // The results of these checks are not used
        if(vddkEnabled)
        {
        }
        else if(vm.isToolsRunning() && vm.canQuiesce())
        {
        }
        String vmName = vm.getEntityKey();
        if(vm.isTemplate2() || vm.isSuspended())
        {
            return;
        }
        String msg = cmd.obcRes.getMessage("VMWARE_BACKUP_VM_TAKE_SNAPSHOT_STARTED", vmName);
        msg = cmd.obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", msg);
        logInfo(msg, true);
        try
        {
            vcenter.createSnapshot(vm, name, description, vddkEnabled);
            msg = new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_SNAPSHOT_CREATED")).append(" ").append(cmd.obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vmName).append("\"").toString();
            logInfo(msg, true);
        }
        catch(Exception ex)
        {
            vm.setSnapshot(null);
            if(vddkEnabled)
            {
                msg = new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_BACKUP_VM_TAKE_SNAPSHOT_FAILED")).append(" ").append(cmd.obcRes.getMessage("ERROR")).append(" = \"").append(ex.getMessage()).append("\"").toString();
                throw new VddkException(msg);
            }
            msg = new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_BACKUP_VM_TAKE_SNAPSHOT_FAILED")).append(" ").append(cmd.obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vmName).append("\"").toString();
            logWarningDetail(msg, ex.getMessage());
        }
    }

    /**
     * Removes the named snapshot only when the VM reports having one, so it does nothing after a
     * skipped or failed takeSnapshot. A failure is logged as a warning and not thrown, so it
     * cannot replace an exception already leaving backupVmWithSnapshot's finally block.
     */
    protected void removeSnapshot(VmConfig vm, String name)
    {
        if(vm == null || !vm.hasSnapshot())
        {
            return;
        }
        String vmName = vm.getEntityKey();
        String msg = new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_REMOVING_SNAPSHOT")).append(" \"").append(vmName).append("\"").toString();
        msg = cmd.obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", msg);
        logInfo(msg, true);
        try
        {
            vcenter.removeSnapshot(vm, name);
            msg = new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_SNAPSHOT_REMOVED")).append(" ").append(cmd.obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vmName).append("\"").toString();
            logInfo(msg, true);
        }
        catch(Exception ex)
        {
            msg = new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_SNAPSHOT_REMOVE_FAILED")).append(" ").append(cmd.obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vmName).append("\"").toString();
            logWarningDetail(msg, ex.getMessage());
        }
    }

    /**
     * Runs the whole job. It connects to the host and starts VDDK (a failure there is only
     * logged), binds the two tasks, starts the worker threads and scans the inventory. If the
     * top-level pass succeeds, it claims the parked entries, spools and backs up the top-level
     * files, then backs up each VM. Listings are finished and trees closed in finally; afterwards
     * it joins the threads and commits each side, and the local side also prepares its directories
     * and info file.
     */
    protected void runBackupSet() throws IOException, InterruptedException
    {
        if(cmd.stopped)
        {
            return;
        }
        // vcenter must be set before createScanner, which hands it to the scanner; this object is
        // also registered as its listener.
        vcenter = (VMHostVCenter)VMwareUploadCmd.getVmHost(cmd);
        vcenter.setListener(this);
        try
        {
            vcenter.initVddk();
        }
        catch(Exception ex)
        {
            logInfo(ex.getMessage(), true);
        }
        // These casts bind pendingTask to the local change file and backupSetTask to the remote
        // request generator, which every later method relies on.
        pendingTask = (PendingFileBackupTask)cmd.localChangeFile;
        backupSetTask = (VMwareBackupSet)cmd.requestGenerator;
        boolean completed = false;
        try
        {
            FileSourceScanner scanner = createScanner();
            Thread dispatcherThread = null;
            logInfo(cmd.obcRes.getMessage("VMWARE_SPOOLING_SERVER", VMwareUploadCmd.getVmHost(cmd).getHostName()), true);
            scanner.getRootLevel(cmd.backupType);
            BackupTreeNode root = scanner.collectSources();
            int localQuota = VMwareUploadCmd.getVmQuota(cmd).getLocalLimit();
            int remoteQuota = VMwareUploadCmd.getVmQuota(cmd).getRemoteLimit();
            if(cmd.remoteBackup != null)
            {
                // The remote side runs the request generator and a dispatcher on two threads of
                // their own, started before the scan so they are ready when work is queued.
                BackupSetDispatcher dispatcher = new BackupSetDispatcher(cmd.backupSetEvent, BackupSetCmd.slotLimiter, cmd.requestGenerator);
                cmd.requestThread = new Thread(cmd.requestGenerator, "RequestGenerator");
                cmd.requestThread.start();
                dispatcherThread = new Thread(dispatcher,
                        new StringBuffer().append("[Thread][BackupSet Dispatcher][").append(cmd.backupSet.getName()).append("]").toString());
                dispatcherThread.start();
                Thread.sleep(500L);
            }
            if(cmd.localBackup != null)
            {
                if(!cmd.seedLoad)
                {
                    logInfo(cmd.obcRes.getMessage("BS_GENERAL_MSG", cmd.obcRes.getMessage("BS_LOCAL_COPY"), cmd.obcRes.getMessage("BS_EXTRA_LOCAL_BEGIN")), true);
                }
                cmd.localBackupThread = new Thread(cmd.localChangeFile, "BackupToLocal");
                cmd.localBackupThread.start();
            }
            try
            {
                // A null root leaves completed false, so the per-VM phase and the final
                // temp-directory delete are skipped.
                if(root != null)
                {
                    // Clears the local spool directory before the top-level pass sets spool paths
                    // inside it.
                    deleteLocalDir();
                    completed = runBackupPass(scanner, cmd.localBackup, cmd.remoteBackup, root, root, false);
                }
                if(completed)
                {
                    // Each VM node first claims the parked entries whose target path matches its
                    // own path; the root then takes all that remain, so no parked entry is left
                    // behind.
                    BackupTreeNode[] vmNodes = root.getVmNodes();
                    if(vmNodes != null)
                    {
                        for(BackupTreeNode vmNode : vmNodes)
                        {
                            releaseEntries(vmNode.getEntry(), vmNode.getEntry().getPath());
                        }
                    }
                    releaseEntries(root.getEntry(), (String)null);
                    for(String skipped : (ArrayList<String>)scanner.getMissingPaths())
                    {
                        logError(cmd.obcRes.getMessage("VMWARE_BACKUP_SKIP", skipped));
                    }
                    // The top-level files are spooled and backed up with previousState null, so an
                    // access failure during this pass does not shut the generators down.
                    spoolTree(root);
                    backupChanges(scanner, cmd.localBackup, cmd.remoteBackup, root, null);
                    if(vmNodes != null)
                    {
                        ArrayList nonVddkTargets = new ArrayList();
                        ArrayList vddkTargets = new ArrayList();
                        // VMs that already have a backup use up the quota first
                        for(BackupTreeNode vmNode : vmNodes)
                        {
                            if(cmd.localBackup != null && vmNode.hasBackup(true) && localQuota > 0)
                            {
                                localQuota--;
                            }
                            if(cmd.remoteBackup != null && vmNode.hasBackup(false) && remoteQuota > 0)
                            {
                                remoteQuota--;
                            }
                        }
                        // VMs without a backup then take the remaining quota in order, and the
                        // rest are flagged. For example, a limit of 3 with 2 VMs already backed up
                        // leaves 1: of two new VMs, the first takes it and the second is flagged,
                        // so backupVmEntries drops that side. A limit of 0 flags every new VM.
                        // Failed nodes take no new quota and are not classified.
                        for(BackupTreeNode vmNode : vmNodes)
                        {
                            if(cmd.stopped)
                            {
                                break;
                            }
                            if(!vmNode.isFailed())
                            {
                                if(vmNode.getEntry().isVmSource())
                                {
                                    if(cmd.localBackup != null && !vmNode.hasBackup(true))
                                    {
                                        if(localQuota > 0)
                                        {
                                            localQuota--;
                                        }
                                        else
                                        {
                                            vmNode.getEntry().setLocalQuotaExceeded();
                                        }
                                    }
                                    if(cmd.remoteBackup != null && !vmNode.hasBackup(false))
                                    {
                                        if(remoteQuota > 0)
                                        {
                                            remoteQuota--;
                                        }
                                        else
                                        {
                                            vmNode.getEntry().setRemoteQuotaExceeded();
                                        }
                                    }
                                }
                                classifyVm(vmNode, nonVddkTargets, vddkTargets);
                            }
                        }
                        // Each classified, non-failed VM gets a watchdog keyed by its UUID;
                        // non-VDDK VMs are queued before VDDK ones, so they are tried first on
                        // each sweep.
                        ArrayList readyChecks = new ArrayList();
                        try
                        {
                            for(BackupTreeNode vmNode : (ArrayList<BackupTreeNode>)nonVddkTargets)
                            {
                                if(vmNode.isFailed())
                                {
                                    continue;
                                }
                                readyChecks.add(VMwareBackupWatchdog.create(vmNode, scanner.getVmReference(vmNode).getUuid()));
                            }
                            for(BackupTreeNode vmNode : (ArrayList<BackupTreeNode>)vddkTargets)
                            {
                                if(vmNode.isFailed())
                                {
                                    continue;
                                }
                                readyChecks.add(VMwareBackupWatchdog.create(vmNode, scanner.getVmReference(vmNode).getUuid()));
                            }
                            // Sweeps the watchdogs until all are finished or the command stops. A
                            // timed-out check is logged as not ready and dropped. An expired one
                            // tries to start: on success the VM is backed up and dropped,
                            // otherwise its timers are reset and the VM is reported not ready.
                            // With a single check left and nothing due, the sweep sleeps a second
                            // instead of spinning.
                            while(readyChecks.size() > 0 && !cmd.stopped)
                            {
                                Iterator it = readyChecks.iterator();
                                while(it.hasNext() && !cmd.stopped)
                                {
                                    boolean finished = false;
                                    VMwareBackupWatchdog check = (VMwareBackupWatchdog)it.next();
                                    BackupTreeNode vmNode = (BackupTreeNode)check.getTarget();
                                    if(check.isTimedOut())
                                    {
                                        logError(cmd.obcRes.getMessage("VMWARE_VM_NOT_READY", scanner.getEntryName(vmNode)));
                                        finished = true;
                                    }
                                    else if(check.isExpired())
                                    {
                                        if(check.start(cmd.context, cmd.backupSet.getId(), cmd.backupSetEvent))
                                        {
                                            backupVm(scanner, vmNode);
                                            finished = true;
                                        }
                                        else
                                        {
                                            // A failed start resets both timers, the long one for
                                            // giving up and the short one for the next attempt;
                                            // the retry delay is only shown when this is the last
                                            // VM waiting.
                                            check.setTimeoutAfter(VMwareBackupWatchdog.longTimeoutMs);
                                            check.setExpireAfter(VMwareBackupWatchdog.shortTimeoutMs);
                                            String msg = cmd.obcRes.getMessage("VMWARE_VM_NOT_READY", scanner.getEntryName(vmNode));
                                            if(readyChecks.size() == 1)
                                            {
                                                msg = new StringBuffer().append(msg).append(" ").append(cmd.obcRes.getMessage("RETRY", new Long(VMwareBackupWatchdog.shortTimeoutMs / 1000L))).toString();
                                            }
                                            logInfo(msg, true);
                                        }
                                    }
                                    else if(readyChecks.size() == 1)
                                    {
                                        new SleepTimer().sleep(1000L);
                                    }
                                    if(finished)
                                    {
                                        check.stop();
                                        it.remove();
                                    }
                                }
                            }
                        }
                        finally
                        {
                            // Stops any watchdog still queued when the loop ends early, whether
                            // through a stop or an exception; finished ones were already stopped
                            // and removed.
                            for(VMwareBackupWatchdog check : (ArrayList<VMwareBackupWatchdog>)readyChecks)
                            {
                                check.stop();
                            }
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                // Prints the trace and rethrows; the finally below still finishes the listings and
                // closes the trees, but the joins and commits after it are skipped.
                ex.printStackTrace();
                throw ex;
            }
            finally
            {
                if(cmd.remoteBackup != null)
                {
                    cmd.remoteBackup.finishListing();
                    if(cmd.remoteTree != null)
                    {
                        cmd.remoteTree.close();
                    }
                }
                if(cmd.localBackup != null)
                {
                    cmd.localBackup.finishListing();
                    if(cmd.localTree != null)
                    {
                        cmd.localTree.close();
                    }
                }
            }
            // Waits for the dispatcher thread before reporting 100% and committing the remote
            // side; dispatcherThread is only non-null when remoteBackup is set, which this check
            // mirrors.
            if(cmd.remoteBackup != null)
            {
                dispatcherThread.join();
                cmd.backupSetEvent.fireSetTotalPercentEvent(new Integer(100));
                cmd.requestGenerator.logTotals();
                cmd.remoteBackup.commit();
            }
            if(cmd.localBackup != null)
            {
                cmd.localBackupThread.join();
                cmd.backupSetEvent.fireSetTotalLocalCopyPercentEvent(new Integer(100));
                cmd.localChangeFile.finish();
                // Creates the local-copy destination and job directories when absent, writes the
                // decrypt info file and removes temp files before committing; a failure in these
                // steps is only logged, and commit is called again in finally.
                File localCopyDir = new File(cmd.localCopyDest);
                try
                {
                    if(!FileUtil.exists(localCopyDir))
                    {
                        FileUtil.mkdirs(localCopyDir, true);
                    }
                    File backupSetDir = BackupFileSystem.getJobDir(cmd.localCopyDest, cmd.backupSet.getId(), cmd.jobName);
                    if(!FileUtil.exists(backupSetDir))
                    {
                        FileUtil.mkdirs(backupSetDir, true);
                    }
                    DecryptSetInfo.writeInfoFile(cmd.backupSet, cmd.localCopyDest);
                    cmd.localChangeFile.removeTempFiles();
                    cmd.localBackup.commit();
                    if(!cmd.seedLoad)
                    {
                        logInfo(cmd.obcRes.getMessage("BS_GENERAL_MSG", cmd.obcRes.getMessage("BS_LOCAL_COPY"), cmd.obcRes.getMessage("BS_EXTRA_LOCAL_END")), true);
                    }
                }
                catch(Exception ex)
                {
                    logError(ex.getMessage());
                }
                finally
                {
                    cmd.localBackup.commit();
                }
            }
        }
        finally
        {
            // Temp files are deleted only after a completed run with deleteTempFiles set; the
            // garbage-collection calls run in every case.
            if(completed && cmd.backupSet.isDeleteTempFiles())
            {
                deleteLocalDir();
            }
            System.gc();
            System.runFinalization();
        }
    }

    protected void onFinish()
    {
    }

    /**
     * Builds the scanner from the command's settings and the current vcenter, so it must be called
     * after runBackupSet has assigned vcenter.
     */
    protected FileSourceScanner createScanner()
    {
        return new FileSourceScanner(cmd.obcRes, cmd.backupSet, cmd.backupSetEvent, cmd.rollForwardTime, cmd.isModuleEnabled(), vcenter);
    }

    /**
     * Deletes the whole local spool directory, ignoring any error.
     */
    protected void deleteLocalDir()
    {
        try
        {
            FileUtil.deletePath(VMwareUploadCmd.getLocalDir(cmd));
        }
        catch(Exception _ex) { }
    }

    /**
     * Deletes the spooled files of one inventory object at getLocalPath, ignoring errors; null
     * does nothing.
     */
    protected void deleteEntryFiles(InventoryObject vm)
    {
        if(vm != null)
        {
            try
            {
                FileUtil.deletePath(getLocalPath(vm));
            }
            catch(Exception _ex) { }
        }
    }

    /**
     * Returns the local directory itself for null. Otherwise it returns that directory plus a
     * separator plus either the InventoryItem's file name or getLabel3 for any other object. For
     * example, directory D and file name f.vmdk give D/f.vmdk where the separator is a slash.
     */
    protected String getLocalPath(InventoryObject vm)
    {
        String path = VMwareUploadCmd.getLocalDir(cmd);
        if(vm != null)
        {
            String dir = new StringBuffer().append(path).append(File.separator).toString();
            if(vm instanceof InventoryItem)
            {
                path = new StringBuffer().append(dir).append(((InventoryItem)vm).getFileName()).toString();
            }
            else
            {
                path = new StringBuffer().append(dir).append(vm.getLabel3()).toString();
            }
        }
        return path;
    }

    /**
     * Sends an info message to the backup log (level -1, empty detail) and to the general and
     * local info logs, and to the server log only when serverAlso is set.
     */
    protected void logInfo(String message, boolean serverAlso)
    {
        FileStatusEvent event = new FileStatusEvent();
        event.message = message;
        event.detail = "";
        event.level = -1;
        cmd.backupSetEvent.fireLogBackupEvent(event);
        cmd.backupSetEvent.fireLogInfoEvent(message);
        cmd.backupSetEvent.fireLogLocalInfoEvent(message);
        if(serverAlso)
        {
            cmd.backupSetEvent.fireLogServerInfoEvent(message);
        }
    }

    /**
     * Warnings go only to the general and local logs, never to the server log.
     */
    protected void logWarning(String message)
    {
        cmd.backupSetEvent.fireLogWarnEvent(message);
        cmd.backupSetEvent.fireLogLocalWarnEvent(message);
    }

    /**
     * Appends the detail as ERROR = "detail" when it is non-empty; a null or empty detail leaves
     * the message unchanged.
     */
    protected void logWarningDetail(String message, String detail)
    {
        if(detail != null && detail.length() > 0)
        {
            message = new StringBuffer().append(message).append(" ").append(cmd.obcRes.getMessage("ERROR")).append(" = \"").append(detail).append("\"").toString();
        }
        logWarning(message);
    }

    /**
     * Errors go to the general and local error logs only.
     */
    protected void logError(String message)
    {
        cmd.backupSetEvent.fireLogErrorEvent(message);
        cmd.backupSetEvent.fireLogLocalErrorEvent(message);
    }

    /**
     * ErrorHandler callback, also called directly by spoolChildren. accessFail is logged as info
     * and sets accessFailed, which the running pass reads to decide failure. fault is logged as an
     * error, vmNotReady as an error with its details as the reason, and anything else as a
     * warning. Names are passed through VMHostVCenter.escapeName, and a null error is ignored.
     */
    public void reportError(ErrorDetail error)
    {
        if(error != null)
        {
            String errorType = error.getName3();
            String entityName = VMHostVCenter.escapeName(error.getInstanceName());
            if("accessFail".equals(errorType))
            {
                logInfo(cmd.obcRes.getMessage("VMWARE_ACCESS_FAILED", entityName), true);
                accessFailed = true;
            }
            else if("fault".equals(errorType))
            {
                logError(new StringBuffer().append(cmd.obcRes.getMessage("UNCLASSIFIED_MSG")).append(": ").append(VMHostVCenter.escapeName(error.toString())).toString());
            }
            else if("vmNotReady".equals(errorType))
            {
                String msg = cmd.obcRes.getMessage("VMWARE_VM_NOT_READY", entityName);
                String[] details = error.getMethods();
                if(details != null)
                {
                    // Joins the details with spaces inside one quoted reason, so details {a, b}
                    // give REASON = "a b"; the closing quote is added once after the loop.
                    for(int i = 0; i < details.length; i++)
                    {
                        if(i == 0)
                        {
                            msg = new StringBuffer().append(msg).append(" ").append(cmd.obcRes.getMessage("REASON")).append(" = \"").append(details[i]).toString();
                            continue;
                        }
                        msg = new StringBuffer().append(msg).append(" ").append(details[i]).toString();
                    }

                    msg = new StringBuffer().append(msg).append("\"").toString();
                }
                logError(msg);
            }
            else
            {
                logWarning(new StringBuffer().append(cmd.obcRes.getMessage("UNCLASSIFIED_MSG")).append(": ").append(VMHostVCenter.escapeName(error.toString())).toString());
            }
        }
    }

    /**
     * Logs the error as unclassified and sets cmd.stopped, which every loop in this class checks,
     * so the whole job winds down.
     */
    public void clearError(ErrorDetail error)
    {
        if(error != null)
        {
            logError(new StringBuffer().append(cmd.obcRes.getMessage("UNCLASSIFIED_MSG")).append(": ").append(VMHostVCenter.escapeName(error.toString())).toString());
            cmd.stopped = true;
        }
    }

    /**
     * Handles only a choice error, and only when a dialog option exists. It passes the query to
     * the dialog with 2 when the query flag is set and 3 otherwise, plus a message built from the
     * escaped host and entity names, and returns the chosen value. Every other case returns null.
     */
    public String formatError(ErrorDetail error)
    {
        if(error == null)
        {
            return null;
        }
        String hostName = VMHostVCenter.escapeName(error.getNodeName());
        String entityName = VMHostVCenter.escapeName(error.getInstanceName());
        LanguageChooserListener dialog = VMwareUploadCmd.getDialogOption(cmd);
        if("choice".equals(error.getName3()) && dialog != null)
        {
            dialog.onLanguageSelected(error.isQueryFlag() ? 2 : 3, error.getQuery(), VMwareUtil.buildErrorMessage(hostName, entityName, error.getQueryDetail()), error.getDetails(), error.getDetailCount());
            BackupSkipResult answer = dialog.getLanguages();
            if(answer != null)
            {
                return answer.getValue();
            }
        }
        return null;
    }

    /**
     * Logs spooling progress with the VDDK label and the percent; for example, cycle 40 gives name
     * followed by the label and 40% in brackets. The line also goes to the server log.
     */
    public void logEvent(String entityName, int cycle)
    {
        logInfo(cmd.obcRes.getMessage("VMWARE_SPOOLING_FILE", new StringBuffer().append(entityName).append(" (").append(cmd.obcRes.getMessage("VMWARE_VDDK_LABLE")).append(" ").append(cycle).append("%)").toString()), true);
    }

    /**
     * Returns true once the command has been stopped.
     */
    public boolean isEnabled()
    {
        return cmd.stopped;
    }

    /**
     * Checks one inventory node and attaches its files under remoteParent; a false result tells
     * checkChildrenAll to skip the node's children. In the top-level pass (remote false), a VM
     * config or disk returns false after its checks, leaving the VM's own files to the per-VM
     * pass. With remote true, raw disks, and independent disks on a powered-on VM or
     * non-persistent disks, are excluded. Each remaining file is linked into the target tree with
     * its local spool path.
     */
    protected boolean checkEntry(BackupTreeNode node, BackupTreeNode remoteParent, boolean remote)
    {
        if(node == null || node.getEntry() == null)
        {
            return false;
        }
        InventoryObject vm = node.getEntry().getSource();
        // A node without a source, or an object with no items, has nothing to attach, so the walk
        // goes on into its children.
        if(vm == null)
        {
            return true;
        }
        boolean isInvItem = vm instanceof InventoryItem;
        ArrayList files = isInvItem ? null : vm.getSortedItems();
        if(!isInvItem && (files == null || files.isEmpty()))
        {
            return true;
        }
        String vmName = vm.getEntityKey();
        boolean errorOccurred = false;
        boolean isVmObject = false;
        if(vm instanceof VmConfig)
        {
            try
            {
                // A non-empty UUID conflict, or a failure reading it, marks the VM as failed
                // further down.
                String conflict = node.getUuidConflict();
                if(conflict != null && !"".equals(conflict))
                {
                    errorOccurred = true;
                    logError(new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_ERROR_VM_UUID")).append(" ").append(cmd.obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vmName).append("\"").append(" , \"").append(conflict).append("\"").toString());
                }
            }
            catch(Exception exception)
            {
                errorOccurred = true;
                logError(new StringBuffer().append(cmd.obcRes.getMessage("VMWARE_ACCESS_FAILED", vmName)).append(" ").append(cmd.obcRes.getMessage("VIRTUAL_MACHINE")).append(" UUID").toString());
            }
            isVmObject = true;
        }
        else if(vm instanceof VmDiskDrive)
        {
            VmDiskDrive diskDrive = (VmDiskDrive)vm;
            VmConfig vmconfigAlt = diskDrive.getParent();
            if(remote)
            {
                ConnectionState mode = diskDrive.getDefaultMode();
                if(mode == ConnectionState.RawDisc)
                {
                    logWarning(cmd.obcRes.getMessage("VMWARE_RAW_DISK_SKIPPED", vmName));
                    node.exclude();
                    return true;
                }
                if(mode == ConnectionState.IndependentDisc && (!vmconfigAlt.isPoweredOff() || diskDrive.isNonPersistent()))
                {
                    logWarning(cmd.obcRes.getMessage("VMWARE_INDEP_DISK_SKIPPED", vmName));
                    node.exclude();
                    return true;
                }
            }
            isVmObject = true;
        }

        BackupTreeNode parentNode = node;
        // When the object's address has changed, a node is created at the new address under
        // remoteParent. If the object also has an entity path, the node moves there and later
        // failures are marked on that new parent.
        if(vm.getAddressIfChanged() != null)
        {
            BackupTreeNode addrNode = remoteParent.ensurePath(vm.getAddressIfChanged(), vm, false);
            if(vm.getEntityPath() != null)
            {
                node.detach();
                addrNode.attach(node);
                parentNode = addrNode;
            }
        }
        if(isVmObject)
        {
            if(errorOccurred)
            {
                parentNode.markFailed();
                logError(cmd.obcRes.getMessage("VMWARE_BACKUP_SKIP", vmName));
                return false;
            }
            if(vm instanceof VmConfig)
            {
                VmConfig altVmConfig = (VmConfig)vm;
                // A VM for which hasVmxnet3Nic reports true on its host and datastore is failed
                // and skipped, with a network error as the reason.
                if(VMHostVCenter.hasVmxnet3Nic((HostSystem)altVmConfig.getHostRef().getEntity(), altVmConfig.getDatastore()))
                {
                    parentNode.markFailed();
                    String msg = cmd.obcRes.getMessage("VMWARE_BACKUP_SKIP", vm.getEntityKey());
                    logError(new StringBuffer().append(msg).append(" ").append(cmd.obcRes.getMessage("REASON")).append(" = \"").append(cmd.obcRes.getMessage("VMWARE_NFS_NETWORK_ERROR")).append("\"").toString());
                    return false;
                }
            }
            if(!remote)
            {
                return false;
            }
        }

        // An InventoryItem is attached on its own, and any other object attaches its sorted items.
        // Local items get the spool path and every item is flagged copied. The first exception
        // stops the loop with a spooling error and false.
        String localPath = getLocalPath(vm);
        ArrayList items;
        if(isInvItem)
        {
            items = new ArrayList();
            items.add((InventoryItem)vm);
        }
        else
        {
            items = files;
        }
        if(items != null)
        {
            for(InventoryItem item : (ArrayList<InventoryItem>)items)
            {
                if(cmd.stopped)
                {
                    return true;
                }
                try
                {
                    if(item.isLocal())
                    {
                        item.setLocalPath(localPath, null);
                    }
                    item.setCopied(true);
                    remoteParent.ensurePath(item.getEntityPath(), item, true);
                }
                catch(Exception ex)
                {
                    logError(cmd.obcRes.getMessage("VMWARE_SPOOLING_FAILED", ex.getClass().toString()));
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Walks node's children recursively and attaches each acceptable one under remoteParent
     * through checkEntry. Only normal entries with a source are considered, and a child whose
     * source is not ready is failed and logged while the walk goes on. Returns false when either
     * argument is null, when the command stops, when a deeper level fails or on any exception
     * (logged); a node without children gives true.
     */
    protected boolean checkChildrenAll(BackupTreeNode node, BackupTreeNode remoteParent, boolean remote)
    {
        if(node == null || remoteParent == null)
        {
            return false;
        }
        BackupTreeNode children[] = node.getChildren();
        if(children == null || children.length <= 0)
        {
            return true;
        }
        try
        {
            for(int i = 0; i < children.length; i++)
            {
                if(cmd.stopped)
                {
                    return false;
                }
                BackupEntry bstEntry = children[i].getEntry();
                if(bstEntry.getKind().equals("normal"))
                {
                    InventoryObject vm = bstEntry.getSource();
                    if(vm != null)
                    {
                        if(children[i].isSelectable(cmd.backupSet))
                        {
                            if(vm.isReady())
                            {
                                if(!checkEntry(children[i], remoteParent, remote))
                                {
                                    continue;
                                }
                            }
                            else
                            {
                                children[i].markFailed();
                                logError(cmd.obcRes.getMessage("VMWARE_ACCESS_FAILED", vm.getEntityKey()));
                                continue;
                            }
                        }
                        // A child that checkEntry turned down never gets here; a selectable child
                        // that passed is descended into, and its failure fails the whole walk.
                        if(children[i].isSelectable(cmd.backupSet) && !checkChildrenAll(children[i], remoteParent, remote))
                        {
                            return false;
                        }
                    }
                }
            }

            return true;
        }
        catch(Exception ex)
        {
            logError(new StringBuffer().append(cmd.obcRes.getMessage("UNCLASSIFIED_MSG")).append(": ").append(ex.toString()).toString());
            return false;
        }
    }

    /**
     * Wraps a stored file only when it is completed, is not a checksum-pair file, and is not a
     * full backup file whose checksum is -2; anything else, including null, gives null.
     */
    protected BackupFile3 toFullBackupFile(BackupFile changeFile)
    {
        if(changeFile != null && !(changeFile.isFullBackupFile() && changeFile.getCheckSum() == -2L) && !changeFile.isChecksumPairFile() && changeFile.isCompleted())
        {
            return new BackupFile3(changeFile);
        }
        return null;
    }

    /**
     * Records one stored file, and the files listed under its path, onto bstEntry for one side.
     * With allEntries, files carrying a VMware id are left out, and excluded names always are. A
     * file with a target canonical path is parked in deltaEntries (flag true) or fullEntries for
     * findEntry. Other files are added after their children, and a parked file whose target path
     * equals this file's canonical path is attached right after it.
     */
    protected void collectFile(FileSourceScanner scanner, BackupEntry bstEntry, BackupSetChangeFile changeFile, BackupFile3 changeFile2, boolean remote, boolean allEntries)
            throws BfsAccessException
    {
        if(changeFile2 == null || bstEntry == null)
        {
            return;
        }
        if(allEntries && VMwareDeltaUtil.hasVmwareId(changeFile2))
        {
            return;
        }
        if(scanner.isExcludedName(changeFile2.getFullPath()))
        {
            return;
        }
        String path = changeFile2.getFileSystemObjectTargetCanonicalPath();
        if(path != null && !"".equals(path))
        {
            if(remote)
            {
                deltaEntries.add(changeFile2);
            }
            else
            {
                fullEntries.add(changeFile2);
            }
            return;
        }
        for(ValidatedIterator it = changeFile.listFiles(changeFile2.getFullPath()); it != null && it.hasNext();)
        {
            BackupFile3 tmpFile = toFullBackupFile((BackupFile)it.next());
            if(tmpFile != null)
            {
                collectFile(scanner, bstEntry, changeFile, tmpFile, remote, allEntries);
            }
        }

        bstEntry.addEntry(changeFile2, remote);
        path = changeFile2.getCanonicalPath();
        BackupFile3 tmpFile2 = findEntry(path, remote);
        if(tmpFile2 != null)
        {
            bstEntry.addEntry(tmpFile2, remote);
        }
    }

    /**
     * Matches one side's stored files against the scanned tree under node, recursively. Files with
     * a VMware id are gathered first and later attached to the last child that accepts delta
     * entries, or to node's own entry when none does. The other stored files are walked with the
     * selected children as an ordered merge on BackupFileKey: a child equal to the stored file
     * takes it, a stored file ordered before the child is collected without a node, and an
     * unmatched child gets a null entry. Leftover stored files are collected at the end.
     */
    protected void collectEntries(FileSourceScanner scanner, BackupSetChangeFile changeFile, BackupTreeNode node, boolean remote, boolean allEntries)
            throws BfsAccessException
    {
        if(changeFile == null || node == null || node.getEntry() == null)
        {
            return;
        }
        BackupEntry bstEntry = node.getEntry();
        // Without allEntries the walk stops at VM entries and leaves them to the per-VM pass.
        if(!allEntries && bstEntry.isVmSource())
        {
            return;
        }
        ValidatedIterator it = changeFile.listFiles(bstEntry.getPath());
        ArrayList tmpEntries = new ArrayList();
        // Gathers VMware-id files until the listing ends or toFullBackupFile rejects a file.
        while(true)
        {
            BackupFile3 tmpFile = null;
            if(it != null && it.hasNext())
            {
                tmpFile = toFullBackupFile((BackupFile)it.next());
            }
            if(tmpFile == null)
            {
                break;
            }
            if(VMwareDeltaUtil.hasVmwareId(tmpFile))
            {
                tmpEntries.add(tmpFile);
            }
        }
        BackupFile3 deltaFile = null;
        ValidatedIterator deltaIt = changeFile.listFiles(bstEntry.getPath());
        BackupTreeNode children[] = node.getChildren();
        BackupEntry parentEntry = null;
        for(int i = 0; children != null && i < children.length; i++)
        {
            if(cmd.stopped)
            {
                return;
            }
            BackupTreeNode child = children[i];
            BackupEntry childEntry = child.getEntry();
            if(scanner.isEntrySelected(child))
            {
                // Moves the stored-file cursor past files with a VMware id, which the first loop
                // already gathered.
                while(true)
                {
                    if(deltaFile == null && deltaIt != null && deltaIt.hasNext())
                    {
                        deltaFile = toFullBackupFile((BackupFile)deltaIt.next());
                    }
                    if(deltaFile == null || !VMwareDeltaUtil.hasVmwareId(deltaFile))
                    {
                        break;
                    }
                    deltaFile = null;
                }
                BackupFile3 bseFile = scanner.entryFile(child, remote);
                if(bseFile == null)
                {
                    continue;
                }
                BackupFileKey key = new BackupFileKey("Current", bseFile);
                // Example: children A and C against stored B and C. A is below B, so A gets a null
                // entry. C is above B, so B is collected, i is decremented and C is compared
                // again, this time with stored C, which it takes.
                if(deltaFile != null && key.compareTo((BackupFileKey)deltaFile.getKey()) >= 0)
                {
                    if(key.compareTo((BackupFileKey)deltaFile.getKey()) > 0)
                    {
                        // Stored file has no matching node: record it and compare the node again
                        childEntry.setEntry((BackupFile3)null, remote);
                        collectFile(scanner, bstEntry, changeFile, deltaFile, remote, true);
                        i--;
                        deltaFile = null;
                        continue;
                    }
                    childEntry.setEntry(deltaFile, remote);
                    // A stored file the task has already recorded marks the child done:
                    // markLatestDone on the true side and markFullDone on the false side.
                    if(isRecorded(deltaFile, remote))
                    {
                        if(remote)
                        {
                            childEntry.markLatestDone();
                        }
                        else
                        {
                            childEntry.markFullDone();
                        }
                    }
                    if(childEntry.acceptsDeltaEntries())
                    {
                        parentEntry = childEntry;
                    }
                    deltaFile = null;
                }
                else
                {
                    childEntry.setEntry((BackupFile3)null, remote);
                }
                collectEntries(scanner, changeFile, child, remote, allEntries);
            }
        }

        for(BackupFile3 tmpFile2 : (ArrayList<BackupFile3>)tmpEntries)
        {
            if(parentEntry != null)
            {
                parentEntry.addDeltaEntry(tmpFile2, remote);
                continue;
            }
            bstEntry.addEntry(tmpFile2, remote);
        }

        if(deltaFile != null)
        {
            collectFile(scanner, bstEntry, changeFile, deltaFile, remote, true);
        }
        while(deltaIt != null && deltaIt.hasNext())
        {
            BackupFile3 tmpFile2 = toFullBackupFile((BackupFile)deltaIt.next());
            if(tmpFile2 != null)
            {
                collectFile(scanner, bstEntry, changeFile, tmpFile2, remote, true);
            }
        }
    }

    /**
     * Asks the task for the given side whether it already holds this file: backupSetTask for the
     * false side and pendingTask for the true side. Returns false when that task is null.
     */
    protected boolean isRecorded(BackupFile3 changeFile, boolean remote)
    {
        if(!remote)
        {
            if(backupSetTask != null)
            {
                return backupSetTask.isPathRecorded(changeFile);
            }
        }
        else if(pendingTask != null)
        {
            return pendingTask.isPending(changeFile);
        }
        return false;
    }

    /**
     * Logs the start, collects one side's stored entries with collectEntries, and logs completion
     * even when collection throws. checkRecorded selects the side, completeDepth becomes
     * allEntries, and seeding adds the local-copy prefix. The start message goes to the backup and
     * info logs; the completion message also goes to the local log.
     */
    public void readLocalFiles(FileSourceScanner scanner, BackupSetChangeFile changeFile, boolean seeding, BackupTreeNode node, boolean checkRecorded, boolean completeDepth)
            throws BfsAccessException
    {
        String msg = cmd.obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", cmd.obcRes.getMessage("BS_START_READ_LOCAL_FILES"));
        if(seeding)
        {
            msg = cmd.obcRes.getMessage("BS_GENERAL_MSG", cmd.obcRes.getMessage("BS_LOCAL_COPY"), msg);
        }
        FileStatusEvent event = new FileStatusEvent();
        event.message = msg;
        event.detail = "";
        event.level = -1;
        cmd.backupSetEvent.fireLogBackupEvent(event);
        cmd.backupSetEvent.fireLogInfoEvent(msg);
        try
        {
            collectEntries(scanner, changeFile, node, checkRecorded, completeDepth);
        }
        finally
        {
            msg = cmd.obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", cmd.obcRes.getMessage("BS_START_READ_LOCAL_FILES"));
            msg = cmd.obcRes.getMessage("BS_GENERAL_MSG", msg, cmd.obcRes.getMessage("BS_COMPLETE"));
            if(seeding)
            {
                msg = cmd.obcRes.getMessage("BS_GENERAL_MSG", cmd.obcRes.getMessage("BS_LOCAL_COPY"), msg);
            }
            cmd.backupSetEvent.fireLogInfoEvent(msg);
            cmd.backupSetEvent.fireLogLocalInfoEvent(msg);
            event = new FileStatusEvent();
            event.message = msg;
            event.detail = "";
            event.level = -1;
            cmd.backupSetEvent.fireLogBackupEvent(event);
        }
    }

    /**
     * Goes depth first over selectable, non-failed, non-excluded children. Local InventoryItems
     * are written out with writeFile and marked failed when that fails, and other objects are
     * descended into. Stops at once when the command is stopped.
     */
    protected void spoolFiles(BackupTreeNode node) throws IOException
    {
        if(node == null)
        {
            return;
        }
        BackupTreeNode children[] = node.getChildren();
        if(children == null || children.length <= 0)
        {
            return;
        }
        for(int i = 0; i < children.length; i++)
        {
            if(cmd.stopped)
            {
                return;
            }
            if(children[i].isSelectable(cmd.backupSet) && !children[i].isFailed() && !children[i].isExcluded())
            {
                InventoryObject vm = children[i].getEntry().getSource();
                if(vm instanceof InventoryItem)
                {
                    InventoryItem file = (InventoryItem)vm;
                    if(file.isLocal())
                    {
                        logInfo(cmd.obcRes.getMessage("VMWARE_SPOOLING_FILE", file.getEntityKey()), true);
                        if(!file.writeFile())
                        {
                            logError(cmd.obcRes.getMessage("VMWARE_ACCESS_FAILED", file.getEntityKey()));
                            children[i].markFailed();
                        }
                    }
                }
                else
                {
                    spoolFiles(children[i]);
                }
            }
        }

    }

    /**
     * Runs one scan-and-read pass. It clears accessFailed and checks and attaches the tree with
     * checkChildrenAll, passing completeDepth as its remote flag. The pass is done only if that
     * succeeds and no accessFail arrived meanwhile. It then reads the stored listings for the
     * remote side (fullBackupTask, flag false) and the local side (changeFile, flag true), rooted
     * at task, or at task's backup root for a full-depth pass.
     */
    public boolean runBackupPass(FileSourceScanner scanner, BackupSetChangeFile changeFile, BackupSetChangeFile fullBackupTask, BackupTreeNode previousScanner, BackupTreeNode task, boolean completeDepth) throws BfsAccessException
    {
        boolean done;
        accessFailed = false;
        done = checkChildrenAll(previousScanner, task, completeDepth) && !accessFailed;
        if(done)
        {
            BackupTreeNode node = task;
            if(completeDepth)
            {
                node = task.getBackupRoot();
            }
            if(fullBackupTask != null)
            {
                readLocalFiles(scanner, fullBackupTask, false, node, false, completeDepth);
            }
            if(changeFile != null)
            {
                readLocalFiles(scanner, changeFile, !cmd.seedLoad, node, true, completeDepth);
            }
        }
        return done;
    }

    /**
     * Clears accessFailed, spools the files, and succeeds only if no accessFail was reported
     * through reportError in the meantime; a writeFile failure on its own only marks its node
     * failed.
     */
    protected boolean spoolTree(BackupTreeNode node) throws IOException
    {
        accessFailed = false;
        spoolFiles(node);
        return !accessFailed;
    }

    /**
     * Finds the first parked file on the given side whose target canonical path equals
     * canonicalPath and removes it from the list, so each parked file is handed out only once.
     * Returns null when nothing matches; the search is linear.
     */
    protected BackupFile3 findEntry(String canonicalPath, boolean remote)
    {
        ArrayList arraylist = fullEntries;
        if(remote)
        {
            arraylist = deltaEntries;
        }
        BackupFile3 match = null;
        for(Iterator it = arraylist.iterator(); it.hasNext();)
        {
            BackupFile3 tmpFile = (BackupFile3)it.next();
            if(tmpFile.getFileSystemObjectTargetCanonicalPath().equals(canonicalPath))
            {
                match = tmpFile;
                break;
            }
        }

        if(match != null)
        {
            arraylist.remove(match);
        }
        return match;
    }

    /**
     * With a path, moves at most one matching parked file per side onto the entry; with null,
     * moves every parked file on both sides onto it and empties both lists.
     */
    protected void releaseEntries(BackupEntry bstEntry, String canonicalPath)
    {
        if(canonicalPath != null)
        {
            BackupFile3 match;
            match = findEntry(canonicalPath, true);
            if(match != null)
            {
                bstEntry.addEntry(match, true);
            }
            match = findEntry(canonicalPath, false);
            if(match != null)
            {
                bstEntry.addEntry(match, false);
            }
        }
        else
        {
            BackupFile3 match;
            for(Iterator it = deltaEntries.iterator(); it.hasNext(); bstEntry.addEntry(match, true))
            {
                match = (BackupFile3)it.next();
            }

            deltaEntries.clear();
            for(Iterator it = this.fullEntries.iterator(); it.hasNext(); bstEntry.addEntry(match, false))
            {
                match = (BackupFile3)it.next();
            }

            this.fullEntries.clear();
        }
    }

    /**
     * Adds every entry of both sides from source to target, keeping each on its own side; nothing
     * happens when either is null.
     */
    protected void copyEntries(BackupEntry source, BackupEntry target)
    {
        if(source == null || target == null)
        {
            return;
        }
        BackupFile3 match;
        for(Iterator it = source.getEntries(true).iterator(); it.hasNext(); target.addEntry(match, true))
        {
            match = (BackupFile3)it.next();
        }

        for(Iterator it = source.getEntries(false).iterator(); it.hasNext(); target.addEntry(match, false))
        {
            match = (BackupFile3)it.next();
        }

    }
}
