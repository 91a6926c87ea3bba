/*
 * Backs up virtual machines from a hypervisor host to a remote destination, a local copy
 * destination, or both. The constructor picks one of two paths: when VMwareUtil reports a VMware
 * type, uploading and scanning go to a VMwareBackupHelper. Otherwise uploadBackupFiles starts the
 * local copy, request and dispatcher threads and then calls backupVms. backupVms matches the
 * quota's VM UUIDs against the host and calls backupVm for each VM. backupVm handles snapshots and
 * power state, then adds folder and file entries to each backup and records clones of them in
 * primaryNodes or secondaryNodes. Those maps are handed to the passthrough uploader once every VM
 * is done. precheck adds an event listener and acquires the license, and endBackup releases both.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.rpc.BackupSetDispatcher;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import com.ixdaria.obc.ui.LanguageChooserListener;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;

public class VMwareUploadCmd extends SecondaryTask
    implements DebugFlags
{
  /**
   * Absolute path of the per-set working folder, built as the set's directory plus its backup set
   * id. backupVm names the local copies of each VM's extension files under it, and it may be
   * deleted at the end of backupVms.
   */
  private String localDir;
  
  /**
   * Supplies both the list of VM UUIDs to back up and the remaining VM quota checked in backupVms.
   */
  private FileSystemQuotaCalculator vmQuota;
  private LanguageChooserListener dialogOption = null;

  /**
   * Added to backupSetEvent in precheck and removed in endBackup, so it only receives events while
   * a job is running.
   */
  private EventListener listener = new IndepDiskSkipListener(this);

  /**
   * Maps a container path to clones of the remote entries added under it ("" for top-level nodes).
   * Fed by addPrimaryEntry and passed to PassthroughBackup.setFolderMap at the end of backupVms;
   * secondaryNodes does the same for local entries.
   */
  private HashMap primaryNodes = new HashMap();
  private HashMap secondaryNodes = new HashMap();

  /**
   * Set in onBackupStarted and read by almost every later step, so it must be non-null before
   * precheck returns from startBackup. finish tolerates null.
   */
  private VMHost vmHost;
  // SKIP leaves a powered-on VM without a snapshot out of the backup; otherwise it is powered off
  private String powerOnOption = null;
  /**
   * When non-null, uploadBackupFiles, beforeBackup and createBackupTask hand their work to this
   * helper and skip the code in this class.
   */
  private VMwareBackupHelper fusionHelper = null;

  public VMwareUploadCmd(AppConfig parentContext, BackupSet backupSet, String backupJobName, String backupType, BackupSetEvent event, String stopSuccessKey, LanguageChooserListener dialogOption) throws ConnectionException, ResourceException, IOException, InterruptedException
  {
    super(parentContext, backupSet, backupJobName, backupType, event, stopSuccessKey);
    // For example, directory "/tmp/bs" with set id "123" gives "/tmp/bs/123".
    this.localDir = new File(backupSet.getDirectory(), backupSet.getBackupSetId()).getAbsolutePath();
    vmQuota = new FileSystemQuotaCalculator(context, backupSet);
    this.dialogOption = dialogOption;
    // Only VMware types get the helper; any other type keeps it null and uses the snapshot and
    // entry logic below.
    if (VMwareUtil.isVMwareType(backupSet.getType(), backupSet.getHypervisorType()))
    {
      fusionHelper = new VMwareBackupHelper(this);
    }
  }

  /**
   * Package-level static readers that expose this command's private state to other classes in the
   * package that hold a reference to it.
   */
  static VMHost getVmHost(VMwareUploadCmd cmd)
  {
    return cmd.vmHost;
  }

  static FileSystemQuotaCalculator getVmQuota(VMwareUploadCmd cmd)
  {
    return cmd.vmQuota;
  }

  static String getLocalDir(VMwareUploadCmd cmd)
  {
    return cmd.localDir;
  }

  static LanguageChooserListener getDialogOption(VMwareUploadCmd cmd)
  {
    return cmd.dialogOption;
  }

  /**
   * Opens the job: starts the backup, warns for a specific Workstation host version, acquires the
   * VMware license, and registers the listener that endBackup later removes.
   */
  protected void precheck() throws BackupJobException
  {
    // The next lines read vmHost, so it must be set once startBackup returns.
    startBackup();

    // Builds "<Workstation display name> 6.0" and compares it as a prefix of the host info string,
    // so any host info that starts with that text gets the upgrade warning.
    String host = new StringBuffer().append(HypervisorType.VM_WORKSTATION.getDisplayName()).append(" ").append("6.0").toString();
    if(vmHost.getHostInfo().startsWith(host))
    {
      String info = obcRes.getMessage("VM_WORKSTATION_VERSION_UPGRADE");
      backupSetEvent.fireLogWarnEvent(info);
    }

    VmwareLicense.acquire(context);
    backupSetEvent.addListener(listener);
  }

  /**
   * Opens the host connection from the set's host, user, password, ports and hypervisor type, then
   * logs the host info to four log channels.
   */
  protected void onBackupStarted()
  {
    try
    {
      vmHost = VMHost.open(
          backupSet.getHostName(),
          backupSet.getHostUser(),
          backupSet.getHostPassword(),
          backupSet.getPort(),
          backupSet.getSshPort(),
          backupSetEvent,
          HypervisorType.fromName(backupSet.getHypervisorType()));
    }
    catch(Throwable t)
    {
      // Any failure, checked or not, is wrapped as a RuntimeException with the original as cause,
      // so callers see a single unchecked type.
      RuntimeException e = new RuntimeException("[UploadVMwareCmd.startBackup] Fail to produce VMHost");
      e.initCause(t);
      throw e;
    }

    String host = vmHost.getHostInfo();
    FileStatusEvent lfse = new FileStatusEvent();
    lfse.message = host;
    lfse.path = "";
    // A count of -1 is used throughout this class for log-only status events that carry a message
    // and no file.
    lfse.count = -1;
    backupSetEvent.fireLogBackupEvent(lfse);
    backupSetEvent.fireLogLocalInfoEvent(host);
    backupSetEvent.fireLogInfoEvent(host);
    backupSetEvent.fireLogServerInfoEvent(host);
  }

  /**
   * Runs the transfer. Listing producers are started first, then the VMs are listed into the
   * backups, then the listings are closed, and only after that are the worker threads joined and
   * both sides committed. Joining before finishListing could wait forever.
   */
  protected void uploadBackupFiles() throws IOException, InterruptedException
  {
    // The helper path does its own listing and upload, so nothing below runs for VMware types.
    if(fusionHelper != null)
    {
      fusionHelper.runBackupSet();
      return;
    }

    if(stopped)
    {
      return;
    }

    // Without a helper this returns a PassthroughBackup, which backupVms relies on when it casts
    // it.
    UploadEnvironment backup = createBackupTask();
    BackupSetDispatcher dispatcher = null;
    Thread dispatcherThread = null;

    // The local copy has a start message only when this is not a seed load; the worker thread
    // starts either way.
    if(localBackup != null)
    {
      if(!seedLoad)
      {
        String s = obcRes.getMessage("BS_GENERAL_MSG",
                                     obcRes.getMessage("BS_LOCAL_COPY"),
                                     obcRes.getMessage("BS_EXTRA_LOCAL_BEGIN"));
        FileStatusEvent lfse = new FileStatusEvent();
        lfse.message = s;
        lfse.path = "";
        lfse.count = -1;
        backupSetEvent.fireLogBackupEvent(lfse);
        backupSetEvent.fireLogLocalInfoEvent(s);
        backupSetEvent.fireLogInfoEvent(s);
        backupSetEvent.fireLogServerInfoEvent(s);
      }

      // Starts the local change-file consumer before any entry is produced, so
      // localBackup.processFile calls in backupVms have a reader.
      localBackupThread = new Thread(localChangeFile);
      localBackupThread.start();
    }
    // The request generator and dispatcher run on their own threads. The dispatcher thread is
    // named after the backup set so it can be picked out in thread dumps.
    if(remoteBackup != null)
    {
      dispatcher = new BackupSetDispatcher(backupSetEvent, slotLimiter, requestGenerator);
      requestThread = new Thread(requestGenerator);
      requestThread.start();
      dispatcherThread = new Thread(dispatcher, new StringBuffer("[Thread][BackupSet Dispatcher][").append(backupSet.getBackupSetName()).append("]").toString());
      dispatcherThread.start();
      // Gives the two threads a short head start before entries begin to arrive.
      Thread.sleep(500);
    }

    // The stack trace is printed and the exception rethrown unchanged, so the finally block still
    // closes the listings on failure.
    try
    {
      backupVms(backup);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      // finishListing tells each side that no more entries will come, and the trees are closed
      // only after that. This has to happen even on failure or the joins below would block.
      if(localBackup != null)
      {
        localBackup.finishListing();
        if(localTree != null)
        {
          localTree.close();
        }
      }
      if(remoteBackup != null)
      {
        remoteBackup.finishListing();
        if(remoteTree != null)
        {
          remoteTree.close();
        }
      }
    }

    // Completion happens only after the local thread has drained the listing. It sets the
    // percentage to 100, creates the destination and job folders if absent, writes the decrypt
    // info file, removes temp files and commits.
    if(localBackup != null)
    {
      // Waits for the local copy thread started above to end.
      localBackupThread.join();
      backupSetEvent.fireSetTotalLocalCopyPercentEvent(new Integer(100));
      localChangeFile.finish();

      File temp = new File(localCopyDest);

      try
      {
        if(!FileUtil.exists(temp))
        {
          FileUtil.mkdirs(temp, true);
        }
        // The job folder is derived from the destination, the set id and the job name; it and the
        // destination root are created with mkdirs when missing.
        File indexDir = BackupFileSystem.getJobDir(localCopyDest, backupSet.getBackupSetId(), jobName);
        if(!FileUtil.exists(indexDir))
        {
          FileUtil.mkdirs(indexDir, true);
        }
        DecryptSetInfo.writeInfoFile(backupSet, localCopyDest);
        localChangeFile.removeTempFiles();
        localBackup.commit();
        if(!seedLoad)
        {
          String s = obcRes.getMessage("BS_GENERAL_MSG",
                                       obcRes.getMessage("BS_LOCAL_COPY"),
                                       obcRes.getMessage("BS_EXTRA_LOCAL_END"));
          FileStatusEvent lfse = new FileStatusEvent();
          lfse.message = s;
          lfse.path = "";
          lfse.count = -1;
          backupSetEvent.fireLogBackupEvent(lfse);
          backupSetEvent.fireLogLocalInfoEvent(s);
          backupSetEvent.fireLogInfoEvent(s);
          backupSetEvent.fireLogServerInfoEvent(s);
        }
      }
      catch(Exception ex)
      {
        // Failures while preparing the local destination are only logged, not rethrown, so the
        // remote side below still completes.
        backupSetEvent.fireLogErrorEvent(ex.getMessage());
        backupSetEvent.fireLogLocalErrorEvent(ex.getMessage());
      }
      finally
      {
        localBackup.commit();
      }
    }

    // The dispatcher thread exists only when remoteBackup was non-null at start, and the null
    // check guards the join. totals are logged before the remote commit.
    if(remoteBackup != null)
    {
      if(dispatcherThread != null)
      {
        dispatcherThread.join();
      }
      backupSetEvent.fireSetTotalPercentEvent(new Integer(100));
      requestGenerator.logTotals();
      remoteBackup.commit();
      System.gc();
      System.runFinalization();
    }
  }

  /**
   * Resolves the VM UUIDs to back up into host VM objects and finds the existing hypervisor base
   * folder in each listing. It backs up each VM within quota, then hands the collected folder maps
   * to the passthrough uploader.
   */
  private void backupVms(UploadEnvironment backup) throws IOException
  {
    String vmName = null;
    VirtualMachine vm = null;
    absolutePath = backupSet.getDirectory();

    if(stopped)
    {
      return;
    }

    // Creates the working folder that holds the per-VM extension file copies named in backupVm.
    File base = new File(localDir);
    if(!base.exists())
    {
      base.mkdirs();
    }

    // Each UUID is looked up in the host's snapshot list. Matches are added once, even if the UUID
    // appears twice, and UUIDs with no match produce a missing-VM warning and are left out.
    ArrayList vmNames = vmQuota.listVmNames(backupSet);
    ArrayList vms = new ArrayList(32);

    outer:
    for(Iterator vmNamesIt = vmNames.iterator(); vmNamesIt.hasNext();)
    {
      String uuidToFind = (String)vmNamesIt.next();
      // The host list is scanned again for every UUID, and the labelled continue leaves the inner
      // loop as soon as a match is found.
      for(Iterator vmIt = vmHost.getSnapshots().iterator(); vmIt.hasNext();)
      {
        VirtualMachine aVm = (VirtualMachine)vmIt.next();
        if(uuidToFind.equals(aVm.getUuid()))
        {
          if(!vms.contains(aVm))
          {
            vms.add(aVm);
          }
          continue outer;
        }
      }
      // Reached only when no host VM had this UUID, for example a VM removed from the host since
      // the set was configured.
      String warn = new StringBuffer(obcRes.getMessage("VM_MISSING_VM")).append(" (").append(uuidToFind).append(")").toString();
      backupSetEvent.fireLogWarnEvent(warn);
      backupSetEvent.fireLogServerWarnEvent(warn);
    }

    try
    {
      // Each base is the first directory in the root listing whose path contains "@" and whose ext
      // type is HYPERVISOR_NODE. It stays null when none exists, and then paths below are built
      // without a prefix.
      String remoteBase = null;
      String localBase = null;
      if(remoteTree != null)
      {
        for(Iterator iter = remoteBackup.listFiles(""); iter.hasNext();)
        {
          BackupFile file = (BackupFile)iter.next();
          if(!file.isDir())
          {
            continue;
          }
          String fullpath = file.getFullPath();
          if(fullpath.indexOf("@") > -1 && "HYPERVISOR_NODE".equals(file.getExtType()))
          {
            remoteBase = fullpath;
            break;
          }
        }
      }
      if(localTree != null)
      {
        for(Iterator iter = localBackup.listFiles(""); iter.hasNext();)
        {
          BackupFile file = (BackupFile)iter.next();
          if(!file.isDir())
          {
            continue;
          }
          String fullpath = file.getFullPath();
          if(fullpath.indexOf("@") > -1 && "HYPERVISOR_NODE".equals(file.getExtType()))
          {
            localBase = fullpath;
            break;
          }
        }
      }

      // The quota is read once before the loop and decremented only for VMs that pass the access
      // and prepare checks, so skipped VMs do not use it.
      int remainingQuota = vmQuota.getRemainingQuota();
      for(int i = 0, s = vms.size(); i < s; i++)
      {
        vm = (VirtualMachine)vms.get(i);
        //Scan extension file first, don't add VM folder in if uuid/extension file system open error
        try
        {
          // A non-null, non-empty message from checkAccess means the VM is logged as an error and
          // skipped. A thrown exception is logged with the generic access-failed text instead.
          String errorMsg = vmHost.checkAccess(vm.getUuid(), vm.getVmPath());
          if(errorMsg != null && !"".equals(errorMsg))
          {
            String msg = new StringBuffer(obcRes.getMessage("VMWARE_ERROR_VM_UUID")).append(" ").append(obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vm.getVmName()).append("\"").append(" , \"").append(errorMsg).append("\"").toString();
            backupSetEvent.fireLogErrorEvent(msg);
            backupSetEvent.fireLogLocalErrorEvent(msg);
            continue;
          }
        }
        catch(Exception e)
        {
          String msg = new StringBuffer(obcRes.getMessage("VMWARE_ACCESS_FAILED", vm.getVmName())).append(" ").append(obcRes.getMessage("VIRTUAL_MACHINE")).append(" UUID").toString();
          backupSetEvent.fireLogErrorEvent(msg);
          backupSetEvent.fireLogLocalErrorEvent(msg);
          continue;
        }

        //Check if there is missing extension file, skip this VM if extension file system not found in UUID
        try
        {
          vmHost.prepareVm(vm);
        }
        catch(Exception e)
        {
          String msg = new StringBuffer(obcRes.getMessage("VMWARE_VM_NOT_READY", vm.getVmName())).append(" ").append(obcRes.getMessage("REASON")).append(" = \"").append(e.getMessage()).append("\"").toString();
          backupSetEvent.fireLogErrorEvent(msg);
          backupSetEvent.fireLogLocalErrorEvent(msg);
          continue;
        }

        // Post-decrement compares the value before decrementing. With a starting value of 1 the
        // first VM tests 1, the second tests 0 and the third tests -1, so the third and any later
        // VMs get the quota warning.
        if(remainingQuota-- < 0)
        {
          String skip = obcRes.getMessage("VM_QUOTA_EXCEEDED", vm.getVmName());
          backupSetEvent.fireLogWarnEvent(skip);
          backupSetEvent.fireLogServerWarnEvent(skip);
        }
        else
        {
          try
          {
            // Failures of a single VM are logged on all channels and the loop moves on to the next
            // VM.
            backupVm(vm, remoteBase, localBase);
          }
          catch(Exception e)
          {
            String msg = e.getMessage();
            FileStatusEvent lfse = new FileStatusEvent();
            lfse.message = e.getMessage();
            lfse.path = "";
            lfse.count = -1;
            backupSetEvent.fireLogBackupEvent(lfse);
            backupSetEvent.fireLogErrorEvent(msg);
            backupSetEvent.fireLogLocalErrorEvent(msg);
            backupSetEvent.fireLogServerErrorEvent(msg);
          }
        }
      }
    }
    finally
    {
      // Runs even if a VM step throws. The working folder and its extension copies are deleted
      // only when the set asks for temp files to be removed.
      if(backupSet.isDeleteTempFiles())
      {
        String msg = obcRes.getMessage("BS_DELETE_TEMP_FILE");
        String info = obcRes.getMessage("BS_GENERAL_MSG", msg, localDir);
        FileStatusEvent lfse = new FileStatusEvent();
        lfse.message = msg;
        lfse.path = localDir;
        lfse.count = -1;
        backupSetEvent.fireLogBackupEvent(lfse);
        backupSetEvent.fireLogLocalInfoEvent(info);
        backupSetEvent.fireLogInfoEvent(info);
        backupSetEvent.fireLogServerInfoEvent(msg);
        FileUtil.delete(localDir);
      }
    }
    // Cast to PassthroughBackup is valid because this method is reached only without a helper. The
    // remote map is set and uploaded first, then the local map reuses the same task.
    if(requestGenerator != null)
    {
      ((PassthroughBackup)backup).setFolderMap(primaryNodes);
      new OnShallUploadWatcher(remoteBackup, backup, backupSetEvent).uploadFileList(backupSet, new ArrayList(), true);
    }
    if(localChangeFile != null)
    {
      ((PassthroughBackup)backup).setFolderMap(secondaryNodes);
      new OnShallUploadWatcher(localBackup, backup, backupSetEvent).uploadFileList(backupSet, new ArrayList(), true);
    }
  }

  /**
   * Backs up one VM. Snapshots and power state are prepared, its entries are added to both
   * listings, and the VM is returned to its earlier state. Failures are turned into log entries,
   * and a VmBackupException also drops the VM's folder entries from the trees.
   */
  private void backupVm(VirtualMachine vm, String remoteBase, String localBase) throws ConfigException, IOException
  {
    if(stopped)
    {
      return;
    }

    boolean hasSnap = false;
    boolean powerOn = false;

    // A VM that is not ready is refused with its own error message, which the caller's catch logs.
    if(!vm.isReady())
    {
      throw new ConfigException(vm.getErrorMessage());
    }

    String info = obcRes.getMessage("VMWARE_UPLOAD_VM", vm.getVmName());

    FileStatusEvent lfse = new FileStatusEvent();
    lfse.message = info;
    lfse.path = "";
    lfse.count = -1;
    backupSetEvent.fireLogBackupEvent(lfse);
    backupSetEvent.fireLogInfoEvent(info);

    try
    {
      // Whether snapshots are supported comes from the host's VM type, and it controls both the
      // first host call and whether takeSnapshot is tried.
      boolean hasSupportedSnapshot = vmHost.getVmType().isSnapshotSupported();
      if(hasSupportedSnapshot)
      {
        try
        {
          // The same host call is used in removeSnapshot, and its ConfigException is wrapped here
          // as "REMOVE" so the catch below logs it as a snapshot-removal failure.
          vmHost.backupSnapshot(vm);
        }
        catch(ConfigException ce)
        {
          throw new VmBackupException("REMOVE", ce);
        }
      }
      // When the host reports a snapshot, each independent disk is logged as skipped and its
      // entries are removed from both trees. Both the plain folder path and the digest-suffixed
      // path are removed, matching how addVmEntries names disk entries.
      ArrayList indepDisks = vm.getIndependentDisks();
      if(vmHost.hasSnapshot(vm))
      {
        for(int j = 0, t = indepDisks.size(); j < t; j++)
        {
          String disk = (String)indepDisks.get(j);

          String skipMsg = obcRes.getMessage("VMWARE_INDEP_DISK_SKIPPED", disk);

          skipMsg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", skipMsg);
          backupSetEvent.fireInfoEvent(skipMsg);
          backupSetEvent.fireLogServerInfoEvent(skipMsg);
          lfse = new FileStatusEvent();
          lfse.message = skipMsg;
          lfse.path = "";
          lfse.count = -1;
          backupSetEvent.fireLogBackupEvent(lfse);

          String folderpath = new StringBuffer(vm.getFolderName()).append("/").append(FileUtil.getName(disk)).toString();
          // For example, folder "vm1" and disk "/d/a.vmdk" give "vm1/a.vmdk" and "vm1/a.vmdk.<hex
          // digest of /d/a.vmdk>".
          String cbtPath = new StringBuffer(folderpath).append(".").append(hexDigest(disk)).toString();
          if(remoteTree != null)
          {
            remoteTree.removeEntriesUnder(folderpath);
            remoteTree.removeEntriesUnder(cbtPath);
          }
          if(localTree != null)
          {
            localTree.removeEntriesUnder(folderpath);
            localTree.removeEntriesUnder(cbtPath);
          }
        }
        vm.setIndependentDisks(indepDisks);
      }
      else
      {
        // Without a host snapshot the independent disk list is cleared, so no disk is treated as
        // independent.
        vm.setIndependentDisks(new ArrayList(1));
      }
      // Each extension file gets a local copy named "<uuid>_<base name>" under localDir, for
      // example "1234_vm1.vmx". fileMaps keeps the path-to-file pairs for addVmEntries.
      SortedSet extensions = vm.getFileEntries();
      HashMap fileMaps = new HashMap();
      for(Iterator fileIt = extensions.iterator(); fileIt.hasNext();)
      {
        FileEntry entry = (FileEntry)fileIt.next();
        File phyFile = new File(localDir, new StringBuffer(vm.getUuid()).append("_").append(entry.getBaseName()).toString());
        vm.setDiskFile(entry.getPath(), phyFile);
        fileMaps.put(entry.getPath(), phyFile);
      }

      // A snapshot is attempted only when the type supports it and the VM is not running. hasSnap
      // is true only when takeSnapshot succeeded, and it alone decides whether the finally block
      // removes the snapshot.
      if(hasSupportedSnapshot && !vm.isRunning())
      {
        try
        {
          hasSnap = takeSnapshot(vm);
        }
        catch(Exception e)
        {
          // Every failure from takeSnapshot, including FusionOpenedException, becomes "CREATE".
          // The catch below then only drops the VM's folder entries.
          throw new VmBackupException("CREATE");
        }
      }

      // No snapshot of ours plus a host-reported one means the VM is in the state that needs
      // handling first. With the SKIP option the VM is dropped through VmBackupException;
      // otherwise the powering-off message is logged and the host call made.
      powerOn = vmHost.hasSnapshot(vm);
      if(!hasSnap && powerOn)
      {
        if("SKIP".equals(powerOnOption))
        {
          String msg = obcRes.getMessage("VM_SKIP_BACKUP_POWERED_ON_VM", vm.getVmName());
          lfse = new FileStatusEvent();
          lfse.message = msg;
          lfse.path = "";
          lfse.count = -1;
          backupSetEvent.fireLogBackupEvent(lfse);
          backupSetEvent.fireLogInfoEvent(msg);
          throw new VmBackupException("SKIP");
        }

        String msg = obcRes.getMessage("VM_POWERING_OFF_VM", vm.getVmName());
        msg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", msg);
        lfse = new FileStatusEvent();
        lfse.message = msg;
        lfse.path = "";
        lfse.count = -1;
        backupSetEvent.fireLogBackupEvent(lfse);
        backupSetEvent.fireLogInfoEvent(msg);

        // This call is paired with vmHost.takeSnapshot after the entries are added, under the same
        // condition, so the VM is returned to its earlier state.
        vmHost.createSnapshot(vm);
      }
      // Any VM backed up without our own snapshot gets a reminder in the log.
      if(!hasSnap)
      {
        String msg = obcRes.getMessage("VM_REMIND_NOT_POWER_ON_VM", vm.getVmName());
        lfse = new FileStatusEvent();
        lfse.message = msg;
        lfse.path = "";
        lfse.count = -1;
        backupSetEvent.fireLogBackupEvent(lfse);
        backupSetEvent.fireLogInfoEvent(msg);
      }

      // Entries must be added, and the queued requests drained by cleanupSnapshots, before the VM
      // is restored and before finally removes the snapshot.
      addVmEntries(vm, remoteBase, localBase, fileMaps);
      cleanupSnapshots();

      if(!hasSnap && powerOn)
      {
        String msg = obcRes.getMessage("VM_POWERING_ON_VM", vm.getVmName());
        msg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", msg);
        lfse = new FileStatusEvent();
        lfse.message = msg;
        lfse.path = "";
        lfse.count = -1;
        backupSetEvent.fireLogBackupEvent(lfse);
        backupSetEvent.fireLogInfoEvent(msg);
        vmHost.takeSnapshot(vm);
      }
    }
    catch(final VmPowerOnException e)
    {
      // A power-on failure is logged only as a warning, and the entries already added stay in the
      // trees.
      final String error = new StringBuffer(obcRes.getMessage("VMWARE_VM_POWER_ON_FAILED")).append(" ").append(obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vm.getVmName()).append("\"").toString();
      lfse = new FileStatusEvent();
      lfse.message = error;
      lfse.path = "";
      lfse.count = -1;
      backupSetEvent.fireLogBackupEvent(lfse);
      backupSetEvent.fireLogWarnEvent(error);
      backupSetEvent.fireLogLocalWarnEvent(error);
      backupSetEvent.fireLogServerWarnEvent(error);
    }
    catch(VmBackupException se)
    {
      // Only "REMOVE" carries a cause and logs an error. "CREATE" and "SKIP" only remove the VM's
      // folder from both trees, so a partial VM is not committed.
      if("REMOVE".equals(se.getMessage()))
      {
        String supplementalMessage = se.getCause().getMessage();
        String msg = new StringBuffer(obcRes.getMessage("VMWARE_SNAPSHOT_REMOVE_FAILED")).append(" ").append(obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vm.getVmName()).append("\"").append(" ").append(obcRes.getMessage("ERROR")).append(" = \"").append(supplementalMessage).append("\"").toString();
        lfse = new FileStatusEvent();
        lfse.message = msg;
        lfse.path = "";
        lfse.count = -1;
        backupSetEvent.fireLogBackupEvent(lfse);
        backupSetEvent.fireLogErrorEvent(msg);
        backupSetEvent.fireLogLocalErrorEvent(msg);
        backupSetEvent.fireLogServerErrorEvent(msg);
      }
      String folderpath = vm.getVmFolderPath();
      if(remoteTree != null)
      {
        remoteTree.removeEntriesUnder(folderpath);
      }
      if(localTree != null)
      {
        localTree.removeEntriesUnder(folderpath);
      }
    }
    catch(ConfigException e)
    {
      // ConfigException, for example from a VM that is not ready, is logged on every channel
      // without touching the trees.
      String message = e.getMessage();
      lfse = new FileStatusEvent();
      lfse.message = e.getMessage();
      lfse.path = "";
      lfse.count = -1;
      backupSetEvent.fireLogBackupEvent(lfse);
      backupSetEvent.fireLogErrorEvent(message);
      backupSetEvent.fireLogLocalErrorEvent(message);
      backupSetEvent.fireLogServerErrorEvent(message);
    }
    finally
    {
      // The completion message is logged whatever happened above. A snapshot is removed only when
      // this method created it.
      if(hasSnap)
      {
        removeSnapshot(vm);
      }
      String msg = obcRes.getMessage("BS_GENERAL_MSG", info, obcRes.getMessage("BS_COMPLETE"));
      lfse = new FileStatusEvent();
      lfse.message = msg;
      lfse.path = "";
      lfse.count = -1;
      backupSetEvent.fireLogBackupEvent(lfse);
      backupSetEvent.fireLogInfoEvent(msg);
    }
  }

  /**
   * Blocks until the remote request generator and the local change file have finished what is
   * queued. The local backup is flushed first so its pending entries reach the change file before
   * polling starts.
   */
  private void cleanupSnapshots()
  {
    if(requestGenerator != null)
    {
      waitUntilReady(requestGenerator);
    }
    if(localChangeFile != null)
    {
      localBackup.flush();
      waitUntilReady(localChangeFile);
    }
  }

  /**
   * Adds the VM's folder nodes first, then one file node for each extension file copy, with size
   * and time from that file. Last come the disk entries, with size from the host and no local
   * content file. Stops early between disks once the job is stopped.
   */
  private void addVmEntries(VirtualMachine vm, String remoteBase, String localBase, HashMap sampleFiles) throws IOException
  {
    // The folder's physical path is the parent of the host's name for the snapshot path.
    String snapUuid = vm.getSnapshot().getPath();
    addVmFolderNodes(remoteBase, localBase, vm, snapUuid, FileUtil.getParent(vmHost.getVmName(snapUuid)));

    for(Iterator fileIt = sampleFiles.entrySet().iterator(); fileIt.hasNext();)
    {
      Map.Entry fileEntry = (Map.Entry)fileIt.next();
      String path = (String)fileEntry.getKey();
      File file = (File)fileEntry.getValue();
      long lastModified = file.lastModified();
      long size = file.length();
      String parentPath = FileUtil.getParent(path);
      String itemFilenameOriginal = FileUtil.getName(path);
      String itemFolderPhysical = FileUtil.getParent(vmHost.getVmName(path));

      // For example, remoteBase "h@1", folder "vm1" and file "vm1.vmx" give "h@1/vm1/vm1.vmx";
      // with a null base the path stays "vm1/vm1.vmx".
      String containerPath = new StringBuffer(vm.getFolderName()).append("/").append(itemFilenameOriginal).toString();
      String remotePath = containerPath;
      String localPath = containerPath;
      if(remoteBase != null)
      {
        remotePath = new StringBuffer(remoteBase).append("/").append(containerPath).toString();
      }
      if(localBase != null)
      {
        localPath = new StringBuffer(localBase).append("/").append(containerPath).toString();
      }
      addVmFileNode(vm, file, remotePath, localPath, lastModified, size, itemFolderPhysical,
                    itemFilenameOriginal, parentPath, file.getPath());
    }

    for(Iterator diskIt = vm.getDiskEntries().iterator(); diskIt.hasNext();)
    {
      if(stopped)
      {
        return;
      }
      FileEntry entry = (FileEntry)diskIt.next();
      String path = entry.getPath();
      String reserved0 = entry.getFileName();
      // Filters the disk listing: .log names are checked against the host, and file types are
      // checked against the backup set's inclusion rules.
      if((reserved0.endsWith(".log") && !vmHost.isInstalled(reserved0)) || (reserved0.endsWith("") && !backupSet.isIncluded(entry.getFileType())))
      {
        continue;
      }
      String itemFilenameOriginal = entry.getBaseName();
      String itemFolderPhysical = FileUtil.getParent(reserved0);
      String vmName = FileUtil.getParent(path);

      // Disks that need an extension get "." plus the hex digest of their file name, the same form
      // backupVm removes for independent disks.
      String cbtSuffix = vm.needsExtension(path) ? new StringBuffer(".").append(hexDigest(reserved0)).toString() : "";
      String relPath = new StringBuffer(vm.getFolderName()).append("/").append(itemFilenameOriginal).append(cbtSuffix).toString();
      String remotePath = relPath;
      String localPath = relPath;
      if(remoteBase != null)
      {
        remotePath = new StringBuffer(remoteBase).append("/").append(remotePath).toString();
      }
      if(localBase != null)
      {
        localPath = new StringBuffer(localBase).append("/").append(localPath).toString();
      }
      // A null content file tells addVmFileNode to use a temporary placeholder file. The size and
      // the on-disk size come from the host.
      addVmFileNode(vm, null, remotePath, localPath, vmHost.getFileSize(reserved0),
                    vmHost.getFileSizeOnDisk(reserved0), itemFolderPhysical, itemFilenameOriginal,
                    vmName, reserved0);
    }
  }

  /**
   * Logs the start, calls the host to drop the VM's snapshot and logs success. A ConfigException
   * is rethrown as VmBackupException "REMOVE" with the cause kept.
   */
  private void removeSnapshot(VirtualMachine vm) throws VmBackupException
  {
    String snapshotInfo = new StringBuffer(obcRes.getMessage("VMWARE_REMOVING_SNAPSHOT")).append(" \"").append(vm.getVmName()).append("\"").toString();
    snapshotInfo = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", snapshotInfo);
    FileStatusEvent lfse = new FileStatusEvent();
    lfse.message = snapshotInfo;
    lfse.path = "";
    lfse.count = -1;
    backupSetEvent.fireLogBackupEvent(lfse);
    backupSetEvent.fireLogInfoEvent(snapshotInfo);
    backupSetEvent.fireLogServerInfoEvent(snapshotInfo);
    try
    {
      vmHost.backupSnapshot(vm);
      String info = new StringBuffer(obcRes.getMessage("VMWARE_SNAPSHOT_REMOVED")).append(" ").append(obcRes.getMessage("VIRTUAL_MACHINE")).append(" = \"").append(vm.getVmName()).append("\"").toString();
      lfse = new FileStatusEvent();
      lfse.message = info;
      lfse.path = "";
      lfse.count = -1;
      backupSetEvent.fireLogBackupEvent(lfse);
      backupSetEvent.fireLogInfoEvent(info);
      backupSetEvent.fireLogServerInfoEvent(info);
    }
    catch(ConfigException ce)
    {
      throw new VmBackupException("REMOVE", ce);
    }
  }

  /**
   * Returns true after the host takes the backup snapshot. FusionOpenedException and any exception
   * the host classifies with isException are logged and rethrown. Other exceptions are swallowed
   * and the method returns false, and then backupVm takes the path without a snapshot.
   */
  private boolean takeSnapshot(VirtualMachine vm) throws ConfigException
  {
    String vmName = vm.getVmName();
    String msg = obcRes.getMessage("VMWARE_BACKUP_VM_TAKE_SNAPSHOT_STARTED", vmName);
    msg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", msg);
    FileStatusEvent lfse = new FileStatusEvent();
    lfse.message = msg;
    lfse.path = "";
    lfse.count = -1;
    backupSetEvent.fireLogBackupEvent(lfse);
    backupSetEvent.fireLogInfoEvent(msg);
    backupSetEvent.fireLogServerInfoEvent(msg);
    try
    {
      vmHost.takeBackupSnapshot(vm);
      msg = obcRes.getMessage("VMWARE_SNAPSHOT_CREATED");
      lfse = new FileStatusEvent();
      lfse.message = msg;
      lfse.path = "";
      lfse.count = -1;
      backupSetEvent.fireLogBackupEvent(lfse);
      backupSetEvent.fireLogInfoEvent(msg);
      backupSetEvent.fireLogServerInfoEvent(msg);
      return true;
    }
    catch(FusionOpenedException e)
    {
      msg = obcRes.getMessage("VM_FUSION_OPENED", vm.getVmName());
      lfse = new FileStatusEvent();
      lfse.message = msg;
      lfse.path = "";
      lfse.count = -1;
      backupSetEvent.fireLogBackupEvent(lfse);
      backupSetEvent.fireLogInfoEvent(msg);
      throw e;
    }
    catch(Exception e)
    {
      if(vmHost.isException(e))
      {
        msg = new StringBuffer(obcRes.getMessage("VMWARE_BACKUP_VM_TAKE_SNAPSHOT_FAILED")).append(" ").append(obcRes.getMessage("ERROR")).append(" = \"").append(e.getMessage()).append("\"").toString();
        lfse = new FileStatusEvent();
        lfse.message = msg;
        lfse.path = "";
        lfse.count = -1;
        backupSetEvent.fireLogBackupEvent(lfse);
        backupSetEvent.fireLogErrorEvent(msg);
        backupSetEvent.fireLogServerErrorEvent(msg);
        throw e;
      }
    }
    return false;
  }

  /**
   * Returns the digest of the path as lowercase hex, two characters per byte. If obtaining or
   * running the digest throws, a 32-byte value folded from the path's characters is used, giving
   * 64 characters.
   */
  private static String hexDigest(String path)
  {
    // This 32-byte buffer is used only by the fallback; a successful digest replaces it.
    byte[] tmp = new byte[32];
    try
    {
      MessageDigest md = MessageDigest.getInstance("");
      md.update(path.getBytes("UTF-8"), 0, path.length());
      tmp = md.digest();
    }
    catch(Exception e)
    {
      // fallback: fold the characters' bytes into a fixed pattern
      for(int i = 0; i < tmp.length; i++)
      {
        // Seeds the fallback with 0..31 so that an empty path still yields a fixed, non-zero
        // pattern.
        tmp[i] = (byte)i;
      }
      // off starts at -1 and is pre-incremented, and it resets to -1 after reaching 31, so each
      // character's high byte and then low byte are XORed into positions 0..31 in a cycle. For "A"
      // (0x0041), tmp[0] becomes 0 XOR 0 = 0x00 and tmp[1] becomes 1 XOR 0x41 = 0x40.
      int off = -1;
      for(int i = 0; i < path.length(); i++)
      {
        char c = path.charAt(i);
        byte a = (byte)((c & 0xff00) >> 8);
        byte b = (byte)(c & 0x00ff);
        if(off == tmp.length - 1)
        {
          off = -1;
        }
        tmp[++off] ^= a;
        if(off == tmp.length - 1)
        {
          off = -1;
        }
        tmp[++off] ^= b;
      }
    }
    StringBuffer sb = new StringBuffer(tmp.length << 1);
    for(int i = 0; i < tmp.length; i++)
    {
      // toHexString sign-extends negative bytes, so -128 gives "ffffff80" and is cut to "80",
      // while 5 gives "5" and gets a leading "0".
      String num = Integer.toHexString(tmp[i]);
      if(num.length() < 2)
      {
        sb.append("0");
      }
      else if(num.length() > 2)
      {
        num = num.substring(num.length() - 2);
      }
      sb.append(num);
    }
    return sb.toString();
  }

  /**
   * Sleeps 2 seconds, then polls once per second until the job is stopped or the generator reports
   * finished, so each call takes at least 3 seconds. Interruptions are ignored and do not end the
   * wait.
   */
  private void waitUntilReady(RequestGenerator rg)
  {
    if(rg == null)
    {
      return;
    }
    try
    {
      Thread.sleep(2000);
    }
    catch(InterruptedException e)
    {
    }
    do
    {
      try
      {
        Thread.sleep(1000);
      }
      catch(InterruptedException e)
      {
      }
    }
    while(!stopped && !rg.isFinished());
  }

  /**
   * The first two arguments are the remote and local base paths found in backupVms. For each
   * backup present, it adds a HYPERVISOR_NODE for the base when there is one. It then adds a
   * VMFOLDER_NODE for the VM folder under that base, with the VM attributes and host snapshot map
   * in the permission field.
   */
  private void addVmFolderNodes(String snapPath, String vmFolderLogical, VirtualMachine vm, String snapUuid, String vmFolderPhysical)
  {
    String uuid = vm.getUuid();
    String vmFolderName = vm.getFolderName();
    if(remoteBackup != null)
    {
      Map options = new LinkedHashMap();
      options.put("uuid", uuid);
      options.put("vmName", vm.getVmName());
      options.put("vmFolderPhysical", vmFolderPhysical);

      String vmFolderContainer = "";
      BackupFile3 entry;
      // With a base, the hypervisor node is registered under "" and the VM folder under the base.
      // Without one, the VM folder itself goes under "".
      if(snapPath != null)
      {
        entry = convertFileToBackupFile(new File(localDir), snapPath);
        entry.setType("");
        entry.setFileSize(0);
        entry.setOriginalFileSize(0);
        entry.setActualOrgFileSize(Long.toString(0));
        entry.setFilePermission("");
        entry.setExtType("HYPERVISOR_NODE");
        entry.setFileSystemObjectType((byte)2);
        remoteBackup.processFile(entry);
        addPrimaryEntry(vmFolderContainer, entry);
      }
      String vmFolderLogicalNode = vmFolderName;
      if(snapPath != null)
      {
        vmFolderContainer = snapPath;
        vmFolderLogicalNode = new StringBuffer(snapPath).append("/").append(vmFolderLogicalNode).toString();
      }
      entry = convertFileToBackupFile(new File(vmFolderPhysical), vmFolderLogicalNode);
      entry.setType("");
      entry.setFileSize(0);
      entry.setOriginalFileSize(0);
      entry.setActualOrgFileSize(Long.toString(0));
      // The LinkedHashMap keeps uuid, vmName and vmFolderPhysical first and then the host map
      // entries in insertion order, so the formatted attribute string has a stable order.
      options.putAll(vmHost.getSnapshotMap());
      entry.setFilePermission(VirtualMachine.formatAttributes(options));
      entry.setExtType("VMFOLDER_NODE");
      entry.setExMailId(vmHost.getVmName(snapUuid));
      entry.setFileSystemObjectType((byte)2);
      remoteBackup.processFile(entry);
      addPrimaryEntry(vmFolderContainer, entry);
    }

    // Mirrors the remote block for the local copy, using the local base and secondaryNodes.
    if(localBackup != null)
    {
      Map options = new LinkedHashMap();
      options.put("uuid", uuid);
      options.put("vmName", vm.getVmName());
      options.put("vmFolderPhysical", vmFolderPhysical);

      BackupFile3 entry;
      String vmFolderContainer = "";
      if(vmFolderLogical != null)
      {
        entry = convertFileToBackupFile(new File(localDir), vmFolderLogical);
        entry.setType("");
        entry.setFileSize(0);
        entry.setOriginalFileSize(0);
        entry.setActualOrgFileSize(Long.toString(0));
        entry.setFilePermission("");
        entry.setExtType("HYPERVISOR_NODE");
        entry.setFileSystemObjectType((byte)2);
        localBackup.processFile(entry);
        addSecondaryEntry(vmFolderContainer, entry);
      }
      String vmFolderLogicalNode = vmFolderName;
      if(vmFolderLogical != null)
      {
        vmFolderContainer = vmFolderLogical;
        vmFolderLogicalNode = new StringBuffer(vmFolderLogical).append("/").append(vmFolderLogicalNode).toString();
      }
      entry = convertFileToBackupFile(new File(vmFolderPhysical), vmFolderLogicalNode);
      entry.setType("");
      entry.setFileSize(0);
      entry.setOriginalFileSize(0);
      entry.setActualOrgFileSize(Long.toString(0));
      options.putAll(vmHost.getSnapshotMap());
      entry.setFilePermission(VirtualMachine.formatAttributes(options));
      entry.setExtType("VMFOLDER_NODE");
      entry.setExMailId(vmHost.getVmName(snapUuid));
      entry.setFileSystemObjectType((byte)2);
      localBackup.processFile(entry);
      addSecondaryEntry(vmFolderContainer, entry);
    }
  }

  /**
   * Adds one VMFILE_NODE to each backup present. The name field keeps the physical folder and
   * original file name, and the mail id field gets the host's name for the snapshot path plus file
   * name. The entry is then recorded under its parent path.
   */
  private void addVmFileNode(VirtualMachine vm, File sample, String remote, String local, long lastModified, long size, String pmName, String hardDiskName, String vmName, String path) throws IOException
  {
    if(remoteBackup != null)
    {
      boolean tmpFile = false;
      File contentSample = sample;
      // Disk entries have no local copy, so an empty temporary file stands in as the content
      // source. The hidden flag is then false, while real extension copies are marked hidden.
      if(sample == null)
      {
        contentSample = File.createTempFile("prefix", "dummy");
        tmpFile = true;
      }
      Map options = new LinkedHashMap();
      options.put("itemFolderPhysical", pmName);
      options.put("itemFilenameOriginal", hardDiskName);
      String attrs = VirtualMachine.formatAttributes(options);
      BackupFile3 entry;
      entry = convertFileToBackupFile(contentSample, remote);
      entry.setType("");
      entry.setLastModified(Long.toString(lastModified));
      entry.setFileSize(size);
      entry.setOriginalFileSize(size);
      entry.setActualOrgFileSize(Long.toString(size));
      entry.setFilePermission(attrs);
      entry.setExtType("VMFILE_NODE");
      // The snapshot path is appended unless the name already ends with it, so it is never
      // doubled.
      if(!vmName.endsWith(vmHost.getSnapshotPath(vm)))
      {
        vmName = new StringBuffer(vmName).append(vmHost.getSnapshotPath(vm)).toString();
      }
      entry.setExMailId(vmHost.getVmName(new StringBuffer(vmName).append(hardDiskName).toString()));
      entry.setFileSystemObjectType((byte)2);
      entry.setHidden(!tmpFile);
      if(path != null)
      {
        entry.encodeBackupJob(path);
      }
      remoteBackup.processFile(entry);
      addPrimaryEntry(FileUtil.getParent(remote), entry);
    }

    if(this.localBackup != null)
    {
      boolean tmpFile = false;
      File contentSample = sample;
      if(sample == null)
      {
        contentSample = File.createTempFile("prefix", "dummy");
        tmpFile = true;
      }

      BackupFile3 entry;
      entry = convertFileToBackupFile(contentSample, local);
      entry.setType("");
      entry.setLastModified(Long.toString(lastModified));
      entry.setFileSize(size);
      entry.setOriginalFileSize(size);
      entry.setActualOrgFileSize(Long.toString(size));
      // The local entry builds its attribute string inline as
      // "itemFolderPhysical=...|itemFilenameOriginal=...", while the remote entry uses
      // VirtualMachine.formatAttributes.
      entry.setFilePermission(new StringBuffer("itemFolderPhysical=").append(pmName).append("|itemFilenameOriginal=").append(hardDiskName).toString());
      entry.setExtType("VMFILE_NODE");
      if(!vmName.endsWith(vmHost.getSnapshotPath(vm)))
      {
        vmName = new StringBuffer(vmName).append(vmHost.getSnapshotPath(vm)).toString();
      }
      entry.setExMailId(vmHost.getVmName(new StringBuffer(vmName).append(hardDiskName).toString()));
      entry.setFileSystemObjectType((byte)2);
      entry.setHidden(!tmpFile);
      if(path != null) entry.encodeBackupJob(path);
      localBackup.processFile(entry);
      addSecondaryEntry(FileUtil.getParent(local), entry);
    }
    return;
  }

  protected void cleanup()
  {
    finish();
  }

  /**
   * Cleans up the host connection. A failure is printed and the method returns, but the finally
   * block still runs the parent cleanup in every case.
   */
  protected void finish()
  {
    try
    {
      if(vmHost != null)
      {
        vmHost.cleanup();
      }
    }
    catch(Throwable t)
    {
      IOException e = new IOException("[UploadVMwareCmd.endJob] Fail to logout from VMHost");
      e.initCause(t);
      e.printStackTrace();
      return;
    }
    finally
    {
      super.cleanup();
    }
  }

  /**
   * Deletes the working folder before a backup starts, through the helper for VMware types and
   * directly otherwise.
   */
  protected void beforeBackup()
  {
    if(fusionHelper != null)
    {
      fusionHelper.deleteLocalDir();
      return;
    }
    FileUtil.delete(localDir);
  }

  /**
   * The request generator is created with vmHost, so it needs an open host.
   */
  protected void createRequestGenerator()
  {
    requestGenerator = new VMwareBackupSet(backupSetEvent, backupSet, jobName, slotLimiter, context, backupType, vmHost);
  }

  /**
   * Casts requestGenerator to VMwareBackupSet, so createRequestGenerator must have run first.
   */
  protected void createRemoteBackup(boolean localCopy)
  {
    remoteBackup = new VMwareBackupTask(context, backupSet, remoteTree, backupSetEvent, (VMwareBackupSet)requestGenerator);
  }

  /**
   * Passes the current localChangeFile, so it sees whatever createLocalChangeFile set before this
   * call.
   */
  protected void createLocalBackup(boolean localCopy)
  {
    localBackup = new VMwareFolderBackupTask(context, backupSet, localTree, backupSetEvent, localCopyEnabled, localChangeFile);
  }

  /**
   * Releases the license acquired in precheck and sends the end-of-backup record with the result
   * code. It then stores the last backup time and saves the set. Failures there are only logged,
   * and the end event and listener removal still run.
   */
  protected void endBackup()
  {
    VmwareLicense.release();
    ServerInfo server = context.getServerInfo();
    String endHost = server.getHost();
    String endPort = server.getPort();
    String setId = backupSet.getBackupSetId();
    try
    {
      EndBackup.VMware end = new EndBackup.VMware(endHost, endPort, setId, jobName, backupStatus.getResultCode(), stopSuccessKey, context);
      end.log(backupSetEvent);
      backupSet.setLastBackupTime(System.currentTimeMillis());
      saveBackupInfo(context);
    }
    catch(Exception e)
    {
      backupSetEvent.fireLogErrorEvent(e.getMessage());
    }
    backupSetEvent.fireLogEndLocalEvent(stopSuccessKey);
    backupSetEvent.removeListener(listener);
  }

  /**
   * Adds a clone of the entry to the list for the container key. The list is replaced by a new
   * copy on each add, and an entry already present (by BackupFile3 equality) is not added again.
   */
  private void addPrimaryEntry(String vm, BackupFile3 entry)
  {
    BackupFile3 copy = (BackupFile3)entry.clone();
    ArrayList files;
    if(primaryNodes.containsKey(vm))
    {
      files = new ArrayList((ArrayList)primaryNodes.get(vm));
      if(files.contains(copy))
      {
        return;
      }
      files.add(copy);
      primaryNodes.put(vm, files);
    }
    else
    {
      files = new ArrayList();
      files.add(copy);
      primaryNodes.put(vm, files);
    }
  }

  /**
   * Same as addPrimaryEntry, applied to secondaryNodes for the local copy.
   */
  private void addSecondaryEntry(String vm, BackupFile3 entry)
  {
    BackupFile3 copy = (BackupFile3)entry.clone();
    ArrayList files;
    if(secondaryNodes.containsKey(vm))
    {
      files = new ArrayList((ArrayList)secondaryNodes.get(vm));
      if(files.contains(copy))
      {
        return;
      }
      files.add(copy);
      secondaryNodes.put(vm, files);
    }
    else
    {
      files = new ArrayList();
      files.add(copy);
      secondaryNodes.put(vm, files);
    }
  }

  /**
   * With a helper the scanner comes from it; otherwise a PassthroughBackup is built, which
   * backupVms later casts to.
   */
  protected UploadEnvironment createBackupTask() throws IOException
  {
    if(fusionHelper != null)
    {
      return fusionHelper.createScanner();
    }
    return new PassthroughBackup(obcRes, backupSet, backupSetEvent, rollForwardTime, isModuleEnabled());
  }

  /**
   * Fails the job with the localized not-enabled message when the module is off. sneakyThrow lets
   * that checked Exception leave a method that declares none.
   */
  protected void prepareExecute()
  {
    try
    {
      if(!isModuleEnabled())
      {
        throw new Exception(obcRes.getMessage("BS_VMWARE_MODULE_NOT_ENABLED"));
      }
    }
    catch(Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  // rethrows the given throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast is erased at run time, so the original throwable is thrown as is and the
    // return type exists only to satisfy the compiler.
    throw (T)thrown;
  }

  /**
   * Both the context must be ready and its file system must report the backup flag enabled.
   */
  protected boolean isModuleEnabled()
  {
    return context.isReady() && context.getFileSystem().isBackupBackupEnabled();
  }

  /**
   * Empty overrides: nothing happens after finish and no temp file ageing is done here.
   */
  protected void afterFinish()
  {
  }

  protected void deleteTempFiles(long tempfileAge)
  {
  }

  /**
   * The remote backup is created on connection and uses the request generator, which must already
   * exist.
   */
  protected void onConnected()
  {
    createRemoteBackup(offsiteEnabled);
  }

  /**
   * Creates the local backup from the set's local copy setting.
   */
  protected void reportFinalStatus()
  {
    createLocalBackup(backupSet.isLocalCopyEnabled());
  }

  /**
   * The change-file task gets vmHost and a flag that is the negation of seedLoad.
   */
  protected void createLocalChangeFile(ChangeFileInputBackupSet l)
  {
    localChangeFile = new PendingFileBackupTask(l, context, backupSet, jobName, backupSetEvent, backupType, !seedLoad, vmHost);
  }
}
