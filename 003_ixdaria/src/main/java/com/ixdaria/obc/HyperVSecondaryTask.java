/*
 * Runs a Hyper-V virtual machine backup for one backup set. It builds an in-memory tree of backup
 * entries for the selected VMs and feeds that tree to a remote uploader, a local copy uploader, or
 * both. The factory methods create the request generator, the remote and local filters and the
 * local change-file task, which uploadBackupFiles then drives on separate threads.
 * uploadBackupFiles runs snapshot passes in a loop: each pass starts a backup through
 * hyperVManager, fills fileEntries through uploadVmEntries, uploads the tree, waits for the worker
 * tasks and ends the backup. Another pass runs only for VMs that hyperVManager reports as pending
 * and ready. fileEntries and backupSuccess are reset on each pass, while processedVmNames keeps
 * growing and is read later by createBackupSetChangeFileLocal.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupMessage;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSClusterManager$ClusterGroup;
import com.ixdaria.afc.microsoft.MSClusterManager$ClusterGroupResource;
import com.ixdaria.afc.microsoft.MSHyperVMgr;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.MSVMExpt.noComponentBackupExpt;
import com.ixdaria.afc.microsoft.MSVMManager;
import com.ixdaria.afc.microsoft.MSVMManager$Node;
import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.rpc.EndBackup;
import com.ixdaria.obc.core.bset.rpc.RequestDispatcher;
import com.ixdaria.obc.core.bset.rpc.LogStartBackupRpc;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Overrides the SecondaryTask hooks for object creation, end-of-job logging and the upload phase,
 * and relies on inherited state such as stopped, slotLimiter, the local and remote trees and
 * rollForwardTime.
 */
public class HyperVSecondaryTask extends SecondaryTask
{
    /**
     * One manager serves the whole job: it starts and ends each snapshot pass, lists VM files,
     * reports pending VMs and writes the XML files, and both filters created below are given the
     * same instance.
     */
    private HyperVBackupManager hyperVManager;

    /**
     * Set in uploadBackupFiles under absolutePath, rewritten by uploadVmEntries on each pass and
     * deleted in the finally block of uploadBackupFiles.
     */
    private File componentsFile;

    private File writersFile;

    /**
     * Set to true after each successful startBackup and to false when a VM's file listing fails;
     * hyperVManager.endBackup receives this value at the end of each pass.
     */
    private boolean backupSuccess = true;

    /**
     * Maps a parent path to the list of BackupFile3 entries filed under it; addEntry fills it
     * during uploadVmEntries, it is cleared before each pass, and it is handed to each backup task
     * as its folder map.
     */
    private HashMap fileEntries = new HashMap();

    /**
     * Supplies the quota that createBackupSetChangeFile passes to hyperVManager.
     */
    private VmQuotaCalculator snapshotHelper;

    /**
     * Holds the display name of every VM that uploadVmEntries has tried to back up. It is never
     * cleared, so names from all passes accumulate.
     */
    private ArrayList processedVmNames = new ArrayList();

    public HyperVSecondaryTask(AppConfig context, BackupSet profile, String jobName, String backupType, BackupSetEvent backupSetEvent, String backupLabel) throws MSVMExpt, ConnectionException, ResourceException, IOException, InterruptedException
    {
        super(context, profile, jobName, backupType, backupSetEvent, backupLabel);

        // Starts as the home directory plus the set ID; uploadBackupFiles later replaces it with
        // localDestination2 before the XML files are placed there.
        absolutePath = new File(profile.getHomeDir(), profile.getID()).getAbsolutePath();
        hyperVManager = new HyperVBackupManager(profile, backupSetEvent);

        snapshotHelper = new VmQuotaCalculator(this.context, profile);
    }

    protected void createRequestGenerator()
    {
        // createRemoteBackup casts requestGenerator to MsVmFileRpcClasses, so this method must run
        // first and keep that type.
        requestGenerator = new MsVmFileRpcClasses(backupSetEvent, backupSet, jobName, slotLimiter, context, backupType);
    }

    protected void createRemoteBackup(boolean isSeedLoad)
    {
        // Gets its request generator through a cast, so it depends on createRequestGenerator
        // having run; it shares hyperVManager with the local filter.
        remoteBackup =
            new VmFileFilter(
                context, backupSet, remoteTree, backupSetEvent, (MsVmFileRpcClasses)requestGenerator, hyperVManager);
    }

    protected void createLocalBackup(boolean isSeedLoad)
    {
        // Receives localChangeFile as it is at this moment, so createLocalChangeFile needs to have
        // set it already.
        localBackup =
            new VirtualMachineFileFilter(
                context,
                backupSet,
                localTree,
                backupSetEvent,
                localCopyEnabled,
                localChangeFile,
                hyperVManager);
    }

    protected void createLocalChangeFile(ChangeFileInputBackupSet backupFile)
    {
        // The last flag is true unless the job is a seed load.
        localChangeFile =
            new BackupFileTask(
                backupFile, context, backupSet, jobName, backupSetEvent, backupType, !seedLoad);
    }

    protected void endBackup()
    {
        // Reports the job result to the server, then records the finish time and saves backup info
        // only if that report does not throw.
        ServerInfo serverInfo = context.getServerInfo();
        String host = serverInfo.getHost();
        String port = serverInfo.getPort();
        String backupSetID = backupSet.getID();

        // Log end backup to server
        try
        {
            new EndBackup.MSVM(
                host,
                port,
                backupSetID,
                jobName,
                jobInfo.getResultCode(),
                stopSuccessKey,
                context).log(backupSetEvent);

            // Runs only when the server log call succeeds, so a failed end-of-backup report leaves
            // the last backup time unchanged.
            backupSet.setLastBackupTime(System.currentTimeMillis());
            saveBackupInfo(context);
        }
        catch (Exception e)
        {
            // The error is logged and not rethrown, so the local end event below still fires.
            backupSetEvent.fireLogErrorEvent(e.getMessage());
        }

        backupSetEvent.fireLogEndLocalEvent(stopSuccessKey);
    }

    /**
     * Drives the upload phase: it starts the worker threads, runs one or more snapshot passes,
     * then finishes the local side before the remote side and joins their threads. Any exception
     * raised after setup is wrapped in an IOException. The XML files are deleted on every path
     * except the two early returns.
     */
    protected void uploadBackupFiles()
        throws IOException, InterruptedException
    {
        if (stopped)
        {
            return;
        }
        // From here absolutePath points at localDestination2, which is created if missing, so
        // components.xml and writers.xml are written there.
        absolutePath = localDestination2.getAbsolutePath();
        if (!localDestination2.exists())
        {
            FileUtil.createDirectories(localDestination2);
        }

        BackupLogger.log("UploadDatabaseCmd", localDestination2.getAbsolutePath() + " RollForward at" + DateUtil.format(new Date(rollForwardTime), "yyyy-MM-dd HH:mm:ss"));

        String msg;
        DefaultBackup node;
        OnShallUploadWatcher remoteWatcher, localWatcher;

        // With neither side configured there is nothing to upload; this return comes before the
        // try block, so the cleanup in its finally block does not run.
        if (localBackup == null && remoteBackup == null)
        {
            return;
        }

        componentsFile = new File(absolutePath, "components.xml");
        writersFile = new File(absolutePath, "writers.xml");

        if (localBackup != null)
        {
            // The local change-file task runs on its own thread across all passes and is joined
            // only after the loop.
            localBackupThread = new Thread(localChangeFile);
            localBackupThread.start();
        }
        Thread requestDispatcherThread = null;
        if (remoteBackup != null)
        {
            // The dispatcher shares slotLimiter and requestGenerator with the generator thread
            // started next.
            RequestDispatcher dispatcher =
                new RequestDispatcher(
                    backupSetEvent,
                    slotLimiter,
                    requestGenerator);

            // Both remote threads start once, before the pass loop; only the dispatcher thread is
            // kept locally for the final join.
            requestThread = new Thread(requestGenerator);
            requestThread.start();

            requestDispatcherThread =
                new Thread(
                    dispatcher,
                    "[Thread][BackupSet Dispatcher][" + backupSet.getName() + "]");
            requestDispatcherThread.start();

            // A fixed 500 ms pause after starting the remote threads, before the first pass
            // begins.
            Thread.sleep(500);
        }

        try
        {
            BackupLogger.trace("UploadMSVMCmd", "doBackup", localDestination2.getAbsolutePath());

            // The first pass covers the selected paths plus the server node ID; later passes
            // replace this list with the VMs that pollReadyVms returns.
            ArrayList guestClusters = new ArrayList(backupSet.getSelectedPaths());

            guestClusters.add(hyperVManager.getServerNode().getID());

            // Each iteration is one snapshot pass. The loop ends when the job is stopped, when no
            // VM is pending, or when VMs are pending but none is ready.
            while (!stopped)
            {
                // Entries from the previous pass are dropped so that each pass uploads only its
                // own VMs.
                fileEntries.clear();

                try
                {
                    hyperVManager.startBackup(guestClusters);
                    backupSuccess = true;
                    try
                    {
                        uploadVmEntries();
                        if (remoteBackup != null)
                        {
                            remoteBackup.prepare();
                            // A fresh DefaultBackup is built for each side on every pass, and both
                            // use the shared fileEntries as their folder map, so the remote and
                            // local sides see the same tree.
                            node = createBackupTask();
                            node.setFolderMap(fileEntries);

                            // upload files to server
                            remoteWatcher = new OnShallUploadWatcher(remoteBackup, node, backupSetEvent);

                            // The file list is uploaded with an empty extra list and a false flag.
                            remoteWatcher.uploadFileList(backupSet, new ArrayList(), false);
                            remoteBackup.finishUpdates();

                        }

                        if (localBackup != null)
                        {
                            // The local side uses its own task, created before
                            // localBackup.prepare, and the same folder map.
                            node = createBackupTask();
                            localBackup.prepare();
                            node.setFolderMap(fileEntries);

                            localWatcher = new OnShallUploadWatcher(localBackup, node, backupSetEvent, true);
                            localWatcher.uploadFileList(backupSet, new ArrayList(), false);
                            localBackup.finishUpdates();
                        }

                        // Waits for the remote generator and the local change-file task to finish
                        // this pass's work before the finally block ends the snapshot.
                        waitForSessions();
                    }
                    finally
                    {
                        // Runs even if the upload throws, so every started pass is ended with the
                        // current backupSuccess; an exception still leaves the loop through the
                        // outer catch.
                        hyperVManager.endBackup(backupSuccess);
                    }
                }
                catch (noComponentBackupExpt e)
                {
                    // don't need to break, to check if retry is needed
                }

                // Whether another pass is needed is decided here: status 1 selects the CSV-waiting
                // message and any other status the generic retry message.
                if (hyperVManager.hasPendingVms())
                {
                    // check if need to retry
                    if (hyperVManager.getStatus() == 1)
                    {
                        msg = obcRes.getMessage("MSVM_CSV_WAITING");
                    }
                    else
                    {
                        msg = obcRes.getMessage("MSVM_RETRY");
                    }

                    BackupMessage backupMessage = new BackupMessage();
                    backupMessage.message = msg;
                    backupMessage.detail = "";
                    // The same message goes to the backup log with code -1 and to the info log.
                    backupMessage.code = -1;

                    backupSetEvent.fireLogBackupEvent(backupMessage);
                    backupSetEvent.fireLogInfoEvent(msg);

                    guestClusters.clear();
                    // The next pass covers only the VMs that pollReadyVms returns; an empty result
                    // ends the loop even though some VMs are still pending.
                    guestClusters = new ArrayList(hyperVManager.pollReadyVms());

                    if (guestClusters.isEmpty())
                    {
                        break;
                    }
                }
                else
                {
                    // else break loop and close thread
                    break;
                }
            }

            // Finishing steps run after the loop, local side first, and only when no exception
            // escaped a pass.
            if (localBackup != null)
            {
                // no more backupFile send back to openfiletree
                localBackup.finishListing();

                // signal end of local copy before waiting for thread since local copy 100%
                if (localTree != null)
                {
                    localTree.close();
                }

                // Joins the change-file thread started before the loop; 100 percent is reported
                // only after it finishes.
                localBackupThread.join();
                backupSetEvent.fireSetTotalLocalCopyPercentEvent(new Integer(100));

                // Creates the local copy destination and the job directory if they are missing,
                // writes the set info file and removes temp files. Any failure is logged to the
                // general and local error channels.
                localChangeFile.finish();
                File workingUserProfileFile = new File(localCopyDest);
                try
                {
                    if (!FileUtil.exists(workingUserProfileFile))
                    {
                        FileUtil.create(workingUserProfileFile, true);
                    }

                    File obfuscationFile = BackupFileSystem.getJobDir(localCopyDest, backupSet.getID(), jobName);
                    if (!FileUtil.exists(obfuscationFile))
                    {
                        FileUtil.createDirectories(obfuscationFile);
                    }

                    DecryptSetInfo.writeInfoFile(backupSet, localCopyDest);
                    localChangeFile.removeTempFiles();
                    // The local-copy completion message is skipped for seed loads.
                    if (!seedLoad)
                    {
                        msg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_LOCAL_COPY"), obcRes.getMessage("BS_EXTRA_LOCAL_END"));
                        BackupMessage backupMessage = new BackupMessage();
                        backupMessage.message = msg;
                        backupMessage.detail = "";
                        backupMessage.code = -1;
                        backupSetEvent.fireLogBackupEvent(backupMessage);
                        backupSetEvent.fireLogLocalInfoEvent(msg);
                        backupSetEvent.fireLogInfoEvent(msg);
                        backupSetEvent.fireLogServerInfoEvent(msg);
                    }
                }
                catch (Exception e)
                {
                    backupSetEvent.fireLogErrorEvent(e.getMessage());
                    backupSetEvent.fireLogLocalErrorEvent(e.getMessage());
                }
                finally
                {
                    // Commits the local side whether or not the destination steps above succeeded.
                    localBackup.commit();
                }
            }

            if (remoteBackup != null)
            {
                // no more backupFile send back to openfiletree
                remoteBackup.finishListing();

                // signal end of the remote tree before waiting for thread
                if (remoteTree != null)
                {
                    remoteTree.close();
                }

                // Joins the dispatcher, then logs the generator totals and commits the remote side
                // only after that thread exits.
                if (requestDispatcherThread != null)
                {
                    requestDispatcherThread.join();
                    backupSetEvent.fireSetTotalPercentEvent(new Integer(100));

                    requestGenerator.logTotals();
                    remoteBackup.commit();
                }
            }
        }
        catch (Exception e)
        {
            // Failures from a pass or from the finishing steps are printed and passed on to the
            // caller.
            // releaseSnapshot for that pass has already run, so this flag change does not reach
            // it.
            e.printStackTrace();
            backupSuccess = false;
            // Every failure, including an interrupted join, reaches the caller as an IOException
            // with the original exception as cause.
            throw new IOException(e.getMessage(), e);
        }
        finally
        {
            // delete components.xml here
            componentsFile.delete();
            // delete writers.xml here
            writersFile.delete();

            // These run after the XML files are deleted, on every exit from the try block,
            // including the rethrow above.
            System.gc();
            System.gc();
            System.gc();
            System.runFinalization();
        }
    }

    /**
     * Builds one pass's entry tree in fileEntries. It files a root group node under the empty key
     * and one node per VM under the root ID. Each VM's files go under their parent folders, any
     * cluster resources go under a Resource node, and copies of components.xml and writers.xml go
     * under every VM node. A VM whose listing fails is reported and sets backupSuccess to false,
     * and the other VMs still go ahead.
     */
    private void uploadVmEntries()
        throws MSVMExpt, IOException
    {
        if (stopped)
            return;

        HashMap vmMap = hyperVManager.getComponentList();

        // With no components nothing is added, and the XML files are not rewritten for this pass.
        if (vmMap.isEmpty())
            return;

        // The root node's ID is the key under which all VM nodes are filed; the lookup of VM nodes
        // near the end of this method relies on it.
        MSVMManager$Node dummyGroup = hyperVManager.getRootNode();

        // setup vm root group
        String filePath = dummyGroup.getID();
        String networkPath = "";
        int fileSystemObjectType = 0;
        String fileSystemObjectTargetPath = "";
        String fileSystemObjectTargetCanonicalPath = "";
        int fileSystemObjectTargetType = 1;

        // The root group entry is filed under the empty-string key, with object type 0, target
        // type 1 and the node's own type as its ext type.
        BackupFile3 vmDummyGroupBackupFile =
            new BackupFile3(
                "T",
                networkPath,
                filePath,
                Long.toString(0),
                -1,
                "",
                false,
                "",
                0,
                0,
                "",
                -1,
                -1,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                dummyGroup.getType(),
                Long.toString(0),
                "",
                "",
                filePath);
        vmDummyGroupBackupFile.setFileSystemObjectType((byte)fileSystemObjectType);
        vmDummyGroupBackupFile.setFileSystemObjectTargetPath(fileSystemObjectTargetPath);
        vmDummyGroupBackupFile.setFileSystemObjectTargetCanonicalPath(fileSystemObjectTargetCanonicalPath);
        vmDummyGroupBackupFile.setFileSystemObjectTargetType((byte)fileSystemObjectTargetType);
        addEntry(fileEntries, "", vmDummyGroupBackupFile);

        for (Iterator iter = vmMap.entrySet().iterator(); iter.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iter.next();
            MSVMManager$Node vm = (MSVMManager$Node)entry.getValue();

            String vmKey = vm.getID();
            String vmName = vm.getName();
            // setup type to ""
            String vmFileSystemObjectTargetPath = "";
            String vmFileSystemObjectTargetCanonicalPath = "";
            int vmFileSystemObjectTargetType = 1;

            // The display name is the cluster group name when the VM belongs to one, and the VM
            // name otherwise.
            MSClusterManager$ClusterGroup cluster = hyperVManager.getClusterGroup(vmKey);
            String vmExtType = "";
            if (cluster == null)
            {
                vmExtType = vmName;
            }
            else
            {
                vmExtType = cluster.getName();
            }
            String vmPath = hyperVManager.joinPath(filePath, vmKey);

            // For a cluster backup of the default configuration component, the configured
            // component name replaces the VM name, the display name and the path key, so the path
            // becomes joinPath(rootID, componentName) instead of joinPath(rootID, vmKey).
            if (MSVMManager.isDefaultConfigComponent(vmName) && hyperVManager.isClusterBackup())
            {
                // use configuration name if it is using default component
                vmName = hyperVManager.getComponentName(vmName);
                vmPath = hyperVManager.joinPath(filePath, vmName);
                vmExtType = vmName;
            }

            // The name is recorded before the listing is attempted, so a VM whose listing fails
            // still counts as processed.
            processedVmNames.add(vmExtType);

            String msg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_BACKUP_VM"), "\"" + vmExtType + "\"");

            backupSetEvent.fireInfoEvent(msg);
            try
            {
                // Files are listed by separator plus VM ID, regardless of any renaming of vmPath
                // above.
                Collection vmEntries = hyperVManager.listFiles(File.separator + vmKey);
                // The VM entry is filed under the root ID with object type 2 and ext type VM_TYPE,
                // and carries the encoded cluster group data when the VM is clustered.
                BackupFile3 vmBackupFile =
                    new BackupFile3(
                        "T",
                        networkPath,
                        vmPath,
                        Long.toString(0),
                        -1,
                        "",
                        false,
                        "",
                        0,
                        0,
                        "",
                        -1,
                        -1,
                        "",
                        vmName,
                        "",
                        "",
                        "",
                        "",
                        "",
                        cluster == null
                            ? ""
                            : com.ixdaria.ani.util.AniUtil.encode(cluster.write()),
                        "VM_TYPE",
                        Long.toString(0),
                        "",
                        vmExtType,
                        vmPath);
                vmBackupFile.setFileSystemObjectType((byte)2);
                vmBackupFile.setFileSystemObjectTargetPath(vmFileSystemObjectTargetPath);
                vmBackupFile.setFileSystemObjectTargetCanonicalPath(vmFileSystemObjectTargetCanonicalPath);
                vmBackupFile.setFileSystemObjectTargetType((byte)vmFileSystemObjectTargetType);
                addEntry(fileEntries, filePath, vmBackupFile);

                for (Iterator itrEntries = vmEntries.iterator(); itrEntries.hasNext(); )
                {
                    BackupFile3 fileEntry = (BackupFile3)itrEntries.next();
                    // Any path change is made on the clone, not on the entry the manager returned.
                    BackupFile3 cloneEntry = (BackupFile3)fileEntry.clone();

                    String entryFullPath = cloneEntry.getFullPath();
                    if (fileEntry.isFile())
                    {
                        // A duplicate file gets a digest of its target path appended: a path P
                        // becomes P_ followed by the digest, so two files with the same path stay
                        // distinct entries.
                        if (hyperVManager.isDuplicateFile(cloneEntry))
                        {
                            // replace full path to new full path
                            String backupItemPath = fileEntry.getFileSystemObjectTargetPath();
                            entryFullPath = entryFullPath + "_" + HyperVBackupManager.computeDigest(backupItemPath);
                            cloneEntry.setFullPath(entryFullPath);
                        }
                    }

                    // Parent folders down to the VM node are added first, then the entry is filed
                    // under its own parent path.
                    String parent = FileUtil.getParent(entryFullPath);
                    uploadParentDir(parent, vmPath);
                    addEntry(fileEntries, parent, cloneEntry);
                }

                backupSetEvent.fireInfoEvent(obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", msg, obcRes.getMessage("BS_COMPLETE")));

            }
            catch(Exception e)
            {
                // catch and report error, and continue with next VM
                backupSetEvent.fireInfoEvent(obcRes.getMessage("COMMON_ERROR", e.getMessage()));

                // This marks the pass as failed, so endBackup for this pass receives false.
                backupSuccess = false;

                // fall through to continue with the next VM
            }

            // Cluster resources are looked up even when the file listing failed, under Microsoft
            // Windows Virtualization plus the separator and the VM path.
            Collection entries = hyperVManager.getClusterVmResources("Microsoft Windows Virtualization" + File.separator + vmPath);

            if (entries != null && entries.size() > 0)
            {
                // add classified node for cluster item
                String resourcePath = vmPath + File.separator + "Resource";
                // A grouping node with ext type VM_RESOURCE_TYPE is filed under the VM path and
                // holds the resources below it.
                BackupFile3 resourceGroupBackupFile =
                    new BackupFile3(
                        "T",
                        networkPath,
                        resourcePath,
                        Long.toString(0),
                        -1,
                        "",
                        false,
                        "",
                        0,
                        0,
                        "",
                        -1,
                        -1,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "VM_RESOURCE_TYPE",
                        Long.toString(0),
                        "",
                        "",
                        resourcePath);
                resourceGroupBackupFile.setFileSystemObjectType((byte)0);
                resourceGroupBackupFile.setFileSystemObjectTargetPath("");
                resourceGroupBackupFile.setFileSystemObjectTargetCanonicalPath("");
                resourceGroupBackupFile.setFileSystemObjectTargetType((byte)1);
                addEntry(fileEntries, vmPath, resourceGroupBackupFile);

                // add cluster resource item
                for (Iterator itrEntries = entries.iterator(); itrEntries.hasNext(); )
                {
                    MSClusterManager$ClusterGroupResource resource = (MSClusterManager$ClusterGroupResource)itrEntries.next();

                    // A Physical Disk resource without a dwSignature property is skipped with a
                    // warning; resources of any other type are always added.
                    if ("Physical Disk".equals(resource.getType()))
                    {
                        Map propertyMap = resource.getDisplayPrivateProperties();

                        String diskSn = (String)propertyMap.get("dwSignature");

                        if (diskSn == null)
                        {
                            // disk sign is not found, emit warning
                            backupSetEvent.fireLogWarnEvent(obcRes.getMessage("CLUSTER_DISK_NOT_FOUND", resource.getName()));

                            continue;
                        }
                    }

                    // Each resource is filed under the Resource node, with its encoded data and
                    // its own type as ext type.
                    String relativePath = resourcePath + File.separator + resource.getPathName();
                    BackupFile3 resourceBackupFile =
                        new BackupFile3(
                            "T",
                            networkPath,
                            relativePath,
                            Long.toString(0),
                            -1,
                            "",
                            false,
                            "",
                            0,
                            0,
                            "",
                            -1,
                            -1,
                            "",
                            vmName,
                            "",
                            "",
                            "",
                            "",
                            "",
                            com.ixdaria.ani.util.AniUtil.encode(resource.write()),
                            resource.getType(),
                            Long.toString(0),
                            "",
                            "",
                            relativePath);
                    resourceBackupFile.setFileSystemObjectType((byte)0);
                    resourceBackupFile.setFileSystemObjectTargetPath(vmFileSystemObjectTargetPath);
                    resourceBackupFile.setFileSystemObjectTargetCanonicalPath(vmFileSystemObjectTargetCanonicalPath);
                    resourceBackupFile.setFileSystemObjectTargetType((byte)vmFileSystemObjectTargetType);
                    addEntry(fileEntries, resourcePath, resourceBackupFile);
                }
            }
        }

        // generate compontents and writers file
        if (componentsFile.exists())
        {
            // Old copies are removed before the manager writes fresh ones below.
            componentsFile.delete();
        }
        if (writersFile.exists())
        {
            writersFile.delete();
        }
        // The two files are written once per pass, after all VMs are listed, so they reflect every
        // component of this pass.
        hyperVManager.saveComponentXml(componentsFile.getAbsolutePath());
        hyperVManager.saveWriterXml(writersFile.getAbsolutePath());

        // add components and writers files to each virtual machine entry
        ArrayList virtualMachineEntries = (ArrayList)fileEntries.get(filePath);
        // The entries under the root ID are the VM nodes, so each VM node gets its own
        // components.xml and writers.xml entries, built from the same two local files.
        if (virtualMachineEntries != null)
        {
            for (int i = 0; i < virtualMachineEntries.size(); i++)
            {
                BackupFile3 vmEntry = (BackupFile3)virtualMachineEntries.get(i);
                String targetPath = hyperVManager.joinPath(vmEntry.getFullPath(), "components.xml");
                BackupFile3 componentsBackupFile = convertFileToBackupFile(componentsFile, targetPath);
                // add entry to vm entry
                addEntry(fileEntries, vmEntry.getFullPath(), componentsBackupFile);

                targetPath = hyperVManager.joinPath(vmEntry.getFullPath(), "writers.xml");
                BackupFile3 writersBackupFile = convertFileToBackupFile(writersFile, targetPath);
                addEntry(fileEntries, vmEntry.getFullPath(), writersBackupFile);
            }
        }
    }

    protected void createBackupSetChangeFile(boolean shareMedia)
    {
        // The quota must reach hyperVManager before the remote filter is created, because that
        // filter holds the same manager.
        hyperVManager.setQuota(snapshotHelper.getQuota());

        createRemoteBackup(backupSet.isSeedLoad());
    }

    /**
     * Creates the local filter. For cluster backups it then posts info about selected VMs owned by
     * another node, and a warning about selected active VMs that neither exist nor have been
     * processed.
     */
    protected void createBackupSetChangeFileLocal(boolean shareMedia)
    {
        createLocalBackup(backupSet.isLocalSeedLoad());
        if (hyperVManager.isClusterBackup())
        {
            // check if all backed up vm are own by current node;
            String msg;
            Collection nodes = hyperVManager.getNonActiveClusterGroups();

            for (Iterator iter = nodes.iterator(); iter.hasNext(); )
            {
                MSVMManager$Node cluster = hyperVManager.convertClusterToNode((MSClusterManager$ClusterGroup)iter.next());

                if (backupSet.isSelected(cluster.getSelectionPath()))
                {
                    // check if it can backup
                    msg = obcRes.getMessage("CLUSTER_VM_NOT_OWN", cluster.getName(), FilterFlags.getNodeName());
                    // With local copy enabled the message is wrapped with the local-copy prefix.
                    if (localCopyEnabled)
                    {
                        msg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_LOCAL_COPY"), msg);
                    }

                    backupSetEvent.fireInfoEvent(msg);
                }
            }

            nodes = hyperVManager.getActiveClusterGroups();

            ArrayList existingVMNames = hyperVManager.getExistingVmNames();
            for (Iterator iter = nodes.iterator(); iter.hasNext(); )
            {
                MSVMManager$Node cluster = hyperVManager.convertClusterToNode((MSClusterManager$ClusterGroup)iter.next());

                // A selected active group is reported as missing only when its name is in neither
                // the existing VM list nor processedVmNames, so the outcome depends on which VMs
                // uploadVmEntries has already handled.
                if (backupSet.isSelected(cluster.getSelectionPath()) &&
                    !existingVMNames.contains(cluster.getName()) && !processedVmNames.contains(cluster.getName()))
                {
                    // check if it can backup
                    msg = obcRes.getMessage("VM_NOT_EXIST", cluster.getName());
                    if (localCopyEnabled)
                    {
                        msg = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_LOCAL_COPY"), msg);
                    }

                    backupSetEvent.fireWarnEvent(msg);
                }
            }
        }
    }

    /**
     * Sends the display name and type to the backup log and to the local, general and server info
     * channels.
     */
    protected void logBackupSetInfo()
    {
        String msg = backupSet.getDisplayName() + " - " + backupSet.getType();

        BackupMessage backupMessage = new BackupMessage();
        backupMessage.message = msg;
        backupMessage.detail = "";
        backupMessage.code = -1;

        backupSetEvent.fireLogBackupEvent(backupMessage);
        backupSetEvent.fireLogLocalInfoEvent(msg);
        backupSetEvent.fireLogInfoEvent(msg);
        backupSetEvent.fireLogServerInfoEvent(msg);
    }

    protected void cleanup()
    {}

    /**
     * No roll-forward step is run here; rollForwardTime still reaches each DefaultBackup through
     * createBackupTask.
     */
    protected void applyRollForward(long rollforwardTime)
    {}

    @SneakyThrows
    protected void prepareExecute()
    {
        if (!isModuleEnabled())
            throw new Exception(obcRes.getMessage("BS_MSVM_MODULE_NOT_ENABLED"));
    }

    protected boolean isModuleEnabled()
    {
        // True only when the context is active and the license enables Hyper-V.
        return context.isActive() && context.getLicense().isHyperVEnabled();
    }

    protected DefaultBackup createBackupTask()
        throws IOException
    {
        // Each call builds a new DefaultBackup and runs the module check again.
        return new DefaultBackup(obcRes, backupSet, backupSetEvent, rollForwardTime, isModuleEnabled());
    }

    /**
     * Adds folder entries recursively from the top down, stopping at vmPath or at a null parent.
     * For vmPath/a/b it first files vmPath/a under vmPath, then vmPath/a/b under vmPath/a. Sibling
     * files repeat these calls, and addEntry's contains check keeps the folder entries from being
     * added twice.
     */
    private void uploadParentDir(String path, String vmPath)
    {
        BackupLogger.trace("UploadMSVMCmd", "Upload Parent", path);
        if (path != null && !vmPath.equals(path))
        {
            // add the parent folders up to the virtual machine folder first
            String parent = FileUtil.getParent(path);
            uploadParentDir(parent, vmPath);
            BackupFile3 dirBackupFile =
                new BackupFile3(
                    "T",
                    "",
                    path,
                    Long.toString(0),
                    -1,
                    "",
                    false,
                    "",
                    0,
                    0,
                    "",
                    -1,
                    -1,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    Long.toString(0),
                    "",
                    "",
                    path);
            dirBackupFile.setFileSystemObjectType((byte)0);
            dirBackupFile.setFileSystemObjectTargetPath("");
            dirBackupFile.setFileSystemObjectTargetCanonicalPath("");
            dirBackupFile.setFileSystemObjectTargetType((byte)1);
            setExtTypeByPath(dirBackupFile);
            addEntry(fileEntries, parent, dirBackupFile);
        }
    }

    /**
     * Tags a folder by the end of its full path: a path ending in Virtual Hard Disks gets
     * VIRTUAL_HARD_DISK_DIR_TYPE, and a path matching none of the three suffixes keeps its ext
     * type.
     */
    public void setExtTypeByPath(BackupFile3 bf)
    {
        if (bf.getFullPath().endsWith("Snapshots"))
        {
            bf.setExtType("VM_SNAPSHOT_DIR_TYPE");
        }
        else if (bf.getFullPath().endsWith("Virtual Machines"))
        {
            bf.setExtType("VM_DIR_TYPE");
        }
        else if (bf.getFullPath().endsWith("Virtual Hard Disks"))
        {
            bf.setExtType("VIRTUAL_HARD_DISK_DIR_TYPE");
        }
    }

    /**
     * Files a clone of bf under path. When the key exists, the clone is appended to a new copy of
     * the list, which then replaces the old list under that key. The duplicate check compares bf
     * with the stored entries using the list's contains.
     */
    private static void addEntry(HashMap fileEntries, String path, BackupFile3 bf)
    {
        BackupFile3 clone = (BackupFile3)bf.clone();

        if (fileEntries.containsKey(path))
        {
            ArrayList entries = new ArrayList((ArrayList)fileEntries.get(path));

            if (entries.contains(bf))
            {
                // to prevent same entries are added again
                return;
            }

            entries.add(clone);
            fileEntries.put(path, entries);
        }
        else
        {
            ArrayList entry = new ArrayList();
            entry.add(clone);
            fileEntries.put(path, entry);
        }
    }

    protected void beforeSend(LogStartBackupRpc request)
    {
        // Applies only to cluster backup sets: selected active group names are merged into
        // databaseNames, selected non-active ones are added when the scheduler is enabled, and
        // both are sent on the start request with the backup mode.
        if (MSHyperVMgr.isClusterBackupSet(backupSet.getType()))
        {
            databaseNames = mergeNames(databaseNames, getGroupNames(hyperVManager.getActiveClusterGroups()));
            if (schedulerEnabled)
            {
                databaseNames = mergeNames(databaseNames, getGroupNames(hyperVManager.getNonActiveClusterGroups()));
            }

            request.set("VIRTUAL_MACHINE_NAMES", databaseNames);
            request.set("BACKUP_ACTION_TYPE", getBackupMode());
        }
    }

    protected void precheck()
        throws BackupJobException
    {
        startBackup();
    }

    /**
     * Returns the names of groups whose converted node's selection path is selected in the backup
     * set, in iteration order; an empty collection gives an empty list.
     */
    private ArrayList getGroupNames(Collection vmGroup)
    {
        ArrayList list = new ArrayList();
        for (Iterator itr = vmGroup.iterator(); itr.hasNext();)
        {
            MSClusterManager$ClusterGroup group = (MSClusterManager$ClusterGroup)itr.next();
            MSVMManager$Node node = hyperVManager.convertClusterToNode(group);
            if (backupSet.isSelected(node.getSelectionPath()))
            {
                list.add(group.getName());
            }
        }

        return list;
    }

    /**
     * Waits on the remote generator first, then tells the local side to finish updates and waits
     * on the local change-file task.
     */
    private void waitForSessions()
    {
        if (requestGenerator != null)
        {
            waitForTask(requestGenerator);
        }
        if (localChangeFile != null)
        {
            localBackup.finishUpdates();
            waitForTask(localChangeFile);
        }

    }

    /**
     * Sleeps 2 s, then polls once a second until the task reports done or the job is stopped, so
     * at least 3 s pass even when the task is already done.
     */
    private void waitForTask(RequestGenerator task)
    {
        if (task != null)
        {
            waiter.sleep(2000);

            do
            {
                waiter.sleep(1000);
            }
            while (!stopped && !task.isWorkDone());
        }
    }
}
