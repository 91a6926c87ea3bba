/*
 * Restores backed-up virtual machines. When a target is given and not set to its default, all work
 * goes to the parent file restore. Otherwise the download tree is read one VM entry at a time. For
 * each VM, its components.xml and writers.xml are restored into the restore-set directory, and the
 * user may be asked whether to replace an existing VM. The entries that follow are then fed
 * through clusterOps.startRestore and endRestore until the next VM entry. For cluster backups the
 * cluster group and its resources, owner nodes and dependencies are then rebuilt from the encoded
 * permission bytes.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MSClusterManager;
import com.ixdaria.afc.microsoft.MSClusterManager$ClusterGroup;
import com.ixdaria.afc.microsoft.MSClusterManager$ClusterGroupResource;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.MSVMManager;
import com.ixdaria.afc.microsoft.MSVMManager$Node;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;

import org.xml.sax.SAXException;

/**
 * Only restoreFiles is overridden. Everything else it calls is a private helper or the public
 * findRestoreFile, which matches streamed entries to the items returned by startRestore.
 */
public class RestoreVmCmd
    extends RestoreFilesCmd
{
    /**
     * Created only in default-location mode and left null otherwise. restoreConfigFiles and the
     * default branch of restoreFiles rely on it, and both run only when clusterMode is true.
     */
    protected HyperVBackupManager clusterOps = null;
    /**
     * Fixed location for the restored components.xml. Its absolute path goes to startRestore, and
     * the file is deleted after each VM, so it is rewritten for every VM.
     */
    protected File componentsFile;
    /**
     * Counterpart of componentsFile for writers.xml, with the same lifetime: written by
     * restoreConfigFiles, read through startRestore, deleted after each VM.
     */
    protected File writersFile;
    /**
     * True when the target is null or uses its default location. It covers both the cluster and
     * the non-cluster branch in restoreFiles, not just cluster backups.
     */
    private boolean clusterMode = false;
    /**
     * Used as a set, with empty-string values. It holds the VM entry names already handled, plus
     * the absolute paths of the two XML files once they are restored.
     */
    private HashMap processedNames = new HashMap();
    /**
     * Path of the most recent SERVER_TYPE or CLUSTER_TYPE entry seen by
     * fetchNextUnitCollectingResources. It stays empty until one arrives and serves as the
     * fallback folder for the XML files and the server argument to startRestore.
     */
    private String currentServer = "";

    public RestoreVmCmd(AppConfig header, RestoreSet restoreSet, String outputPath, RestoreDestination target, FileBackupOptions options,
                        RestoreContext context) throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll,
        MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch,
        MSExchangeExpt.UnableToLoadLibrary, MSVMExpt
    {
        // The parent must run first, because the else branch below writes to restoreContext, which
        // the parent constructor provides.
        super(header, restoreSet, outputPath, target, options, context);

        // A null target is treated the same as an explicit request for the default location.
        if (target == null || target.useDefault)
        {
            clusterMode = true;
            clusterOps = new HyperVBackupManager(restoreSet, context);
            componentsFile = new File(restoreSet.getDirectory(), "components.xml");
            writersFile = new File(restoreSet.getDirectory(), "writers.xml");

            // make sure the directory exists
            if (!restoreSet.getDirectory().exists())
            {
                // Created up front so that the restorers can write components.xml and writers.xml
                // into it later.
                FileUtil.mkdirs(restoreSet.getDirectory());
            }
        }
        else
        {
            // Only the redirected case writes the context flag. The default case leaves
            // restoreContext.clusterMode as the parent set it.
            restoreContext.clusterMode = false;
        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions beyond the declared list escape this method
     * without wrapping.
     */
    @SneakyThrows
    protected void restoreFiles(DownloadFileSetTree fsTree, String fileSetName, Collection tempFiles) throws
        MSExchangeExpt, MSVMExpt, ConfigException,
        IOException, InterruptedException
    {
        // A redirected restore has no use for the VM configuration handling, so the plain file
        // restore does everything.
        if (!clusterMode)
        {
            super.restoreFiles(fsTree, fileSetName, tempFiles);
            return;
        }

        CryptoSettings cs = restoreContext.restoreSet.getStorage();

        // The key is installed before any entry is fetched, so every download in the loop below is
        // decrypted with it.
        if (cs != null)
        {
            String id = cs.getKey();
            restoreContext.decryptor.setKey(id);
        }

        restoreContext.backupType = 3;

        // Checked once before the cluster handle is opened, so an early interrupt opens nothing.
        if (restoreContext.interrupted)
        {
            throw new AbortException(obcRes.getMessage("USER_INTERRUPTED"));
        }

        if (clusterOps.isClusterBackup())
        {
            // get the cluster handle
            long hCluster = clusterOps.openCluster(FilterFlags.getDefault(), restoreContext.eventSink);
            try
            {

            // Passing null temp files means the entries before the first VM entry are not
            // restored. Only currentServer is updated on the way.
            RestoreFile2 rf = fetchNextUnit(fsTree, null);

            // Each pass starts with rf on a VM entry. Paths that finish a VM have already advanced
            // rf to the next VM entry, while the skip paths leave rf in place.
            while (!restoreContext.interrupted && rf != null)
            {
                String id = FileUtil.getName(rf.getPath());

                // Skip paths revisit the same VM entry, and this check moves past it. The VM's
                // data entries are then drained by fetchNextUnit with null temp files, so they are
                // not restored. For example, if VM A is skipped, the next pass finds A in the map
                // and fetches the VM after A.
                if (processedNames.containsKey(id))
                {
                    rf = fetchNextUnit(fsTree, null);
                    continue;
                }
                else
                {
                    // Recorded before any work, so a VM that fails or is skipped is never
                    // restarted in this run.
                    processedNames.put(id, "");
                }

                String name = rf.getMailId();
                String displayName = "";

                // The mail id stands in when the display name is empty. For a display name "" and
                // mail id "vm1", vmName becomes "\"vm1\"".
                if ("".equals(rf.getDisplayName()))
                {
                    displayName = name;
                }
                else
                {
                    displayName = rf.getDisplayName();
                }
                String vmName = "\"" + displayName + "\"";

                String restoreVmTitle = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("RS_RESTORE_VM"), vmName);
                restoreContext.eventSink.logInfo(restoreVmTitle);
                restoreContext.eventSink.logDetail(restoreVmTitle, "", 0);

                // Must run before startRestore, which reads the two XML files through their
                // absolute paths. It throws if neither the VM folder nor currentServer holds them.
                restoreConfigFiles(rf);

                // Looks up an existing cluster group by the VM entry name. Only an existing group
                // triggers the owner check and the replace prompt.
                MSClusterManager$ClusterGroup group = clusterOps.getClusterGroup(id);
                if (group != null)
                {
                    // Groups owned by another node are left alone with a warning. rf is not
                    // advanced, so the next pass drains this VM's entries as already processed.
                    if (!group.getCurrentOwner().equals(Platform.getHostName()))
                    {
                        String msg = obcRes.getMessage("SKIP_RESTORE_VM_IN_DIFFERENT_NODE", group.getName(), group.getCurrentOwner());
                        restoreContext.eventSink.logWarning(msg);
                        restoreContext.eventSink.logDetail(msg, "", 0);
                        // skip
                        continue;
                    }
                    else
                    {
                        // Answers 5 and 3 are remembered and suppress further prompts. Any other
                        // stored value leads to a new prompt for this group.
                        if (5 != restoreContext.replaceAction
                            && 3 != restoreContext.replaceAction)
                        {
                            restoreContext.replaceAction = confirmReplaceVm(group.getName());
                        }

                        // Answers 4 and 5 skip the group. Only 5 also stays in effect for later
                        // VMs without asking again.
                        if (4 == restoreContext.replaceAction
                            || 5 == restoreContext.replaceAction)
                        {

                            restoreContext.eventSink.logInfo(obcRes.getMessage("BS_GENERAL_MSG", restoreContext.skipMessageKey, group.getName()));
                            restoreContext.eventSink.logDetail(restoreContext.skipMessageKey, group.getName(), -1);
                            continue;
                        }
                        else if (0 == restoreContext.replaceAction)
                        {
                            // An answer of 0 aborts the whole restore. The finally below still
                            // closes the cluster handle.
                            throw new AbortException(restoreContext.res.getMessage("USER_INTERRUPTED"));
                        }
                        else
                        {
                            // OVERWRITE: destroy the cluster group

                            restoreContext.eventSink.logInfo(obcRes.getMessage("DESTROY_CLUSTER_GROUP", group.getName()));
                            restoreContext.eventSink.logDetail(obcRes.getMessage("DESTROY_CLUSTER_GROUP", group.getName()), "", 0);
                            // Every answer other than 0, 4 and 5, including the remembered 3,
                            // destroys the existing group before the VM is restored again.
                            clusterOps.destroyClusterGroup(hCluster, group);
                            group = null;
                        }
                    }
                }

                // Returns the RestoreItem list that findRestoreFile searches to map each streamed
                // entry to its target path.
                Collection newTempFiles = clusterOps.startRestore(this.currentServer, componentsFile.getAbsolutePath(),
                                                                  writersFile.getAbsolutePath(), id);

                // Collects this VM's cluster resource entries, keyed by path with the first one
                // kept. They are used later to recreate the group's resources.
                HashMap cgrMap = new HashMap();
                // Keeps the VM entry, because rf is overwritten below with the next VM entry.
                RestoreFile2 vmRf = rf;

                try
                {
                    // Restores every data entry up to the next VM entry, which it returns, or
                    // returns null at the end. Resource entries go into cgrMap instead of being
                    // restored.
                    rf = fetchNextUnitCollectingResources(fsTree, newTempFiles, cgrMap);

                    // Restores may still be in progress. Polling every 500 ms until the pending
                    // list drains keeps endRestore from running while data is still arriving.
                    while (!restoreContext.interrupted && restoreContext.pending.size() > 0)
                    {
                        new SleepTimer().sleep(500L);
                    }

                    restoreVmTitle = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
                                                       restoreVmTitle,
                                                       obcRes.getMessage("BS_COMPLETE"));
                    restoreContext.eventSink.logInfo(restoreVmTitle);
                    restoreContext.eventSink.logDetail(restoreVmTitle, "", 0);
                }
                finally
                {
                    // Runs even when the restore throws, so the XML files never carry over to the
                    // next VM.
                    clusterOps.endRestore();
                    FileUtil.delete(componentsFile);
                    FileUtil.delete(writersFile);
                }

                // create the cluster group and restore this item as the first resource if this is not a default group
                if (MSVMManager.isDefaultConfigComponent(id))
                {
                    continue;
                }

                String title = obcRes.getMessage("CREATE_CLUSTER_GROUP", displayName);
                restoreContext.eventSink.logInfo(title);
                restoreContext.eventSink.logDetail(title, "", 0);

                // Looks up the VM by its entry name. A missing VM throws, which ends the loop, and
                // the outer finally still closes the cluster.
                MSVMManager$Node localVm = clusterOps.getLocalVm(FileUtil.getName(vmRf.getPath()));

                if (localVm == null)
                {
                    throw new MSVMExpt(obcRes.getMessage("VM_NOT_EXIST", displayName));
                }

                // set first resource
                long hGroup = clusterOps.createVmClusterGroup(hCluster, localVm.getName(), displayName, restoreContext.eventSink);

                // A zero handle means the group could not be created. This VM is reported as
                // failed, and the loop moves on to the next VM.
                if (hGroup == 0)
                {
                    String failedMsg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
                                                         title, obcRes.getMessage("BS_FAILED"));
                    restoreContext.eventSink.logWarning(failedMsg);
                    restoreContext.eventSink.logDetail(failedMsg, "", 0);
                    continue;
                }
                else
                {
                    MSClusterManager$ClusterGroup newGroup = new MSClusterManager$ClusterGroup();
                    // The VM entry's permission field holds the serialized group. When it decodes
                    // to no bytes, the group keeps whatever properties and owners the create call
                    // gave it.
                    byte[] perm = com.ixdaria.ani.util.AniUtil.decode(vmRf.getFilePermission());

                    if (perm.length > 0)
                    {
                        newGroup.parseBytes(perm);

                        // update the properties from the restored file
                        clusterOps.setClusterGroupProperties(hGroup,
                                                             newGroup.getCommonProperties(),
                                                             newGroup.getPrivateProperties());

                        ArrayList ownerNodes = newGroup.getPreferredNode();
                        // Copies the preferred owner list into an array, since
                        // setClusterGroupNodes takes an array plus a count.
                        String[] nodes = new String[ownerNodes.size()];

                        for (int j = 0; j < ownerNodes.size(); j++)
                        {
                            nodes[j] = (String) ownerNodes.get(j);
                        }

                        clusterOps.setClusterGroupNodes(hCluster, hGroup, nodes, ownerNodes.size());
                    }

                    // restore resources
                    restoreResources(hCluster, hGroup, newGroup);

                    // HashMap values come in no set order, so the resources are added in an order
                    // that can vary between runs.
                    Collection resources = cgrMap.values();

                    for (Iterator itr = resources.iterator(); itr.hasNext(); )
                    {
                        RestoreFile2 crf = (RestoreFile2) itr.next();

                        // Created under the new group's ID so that the decoded resource belongs to
                        // the rebuilt group.
                        MSClusterManager$ClusterGroupResource cgr = new MSClusterManager$ClusterGroupResource(newGroup.getID());
                        byte[] bytes = com.ixdaria.ani.util.AniUtil.decode(crf.getFilePermission());
                        cgr.parseBytes(bytes);
                        String cgrName = cgr.getName();

                        // Stays at -1 only if no branch below assigns a handle. Every branch
                        // either assigns one or skips the entry with continue.
                        long hCgr = -1;
                        String msg = obcRes.getMessage("ADD_CLUSTER_RESOURCE", cgrName);
                        restoreContext.eventSink.logInfo(msg);
                        restoreContext.eventSink.logDetail(msg, "", 0);

                        MSClusterManager$ClusterGroupResource existResource = null;

                        // look if the resource already exists
                        if ((existResource = findResourceByType(newGroup, cgr.getType())) != null)
                        {
                            hCgr = existResource.getPointer();
                            // set the new name to the resource
                            clusterOps.setClusterGroupResourceName(hCgr, cgrName);

                            // update the properties to the new resource
                            clusterOps.setClusterGroupResourceProperties(hCgr,
                                                                         cgr.getCommonProperties(),
                                                                         cgr.getPrivateProperties());

                            cgr.setPointer(hCgr);

                            // Override the existing resource in the group
                            replaceClusterResource(newGroup, existResource, cgr);
                        }
                        else if ("Physical Disk".equals(cgr.getType()))
                        {
                            // Disks go through a dedicated call that also receives the saved
                            // properties, so they are not set again afterwards as in the generic
                            // branch.
                            hCgr = clusterOps.createClusterGroupResourceClusterDisk(hCluster,
                                                                                    hGroup,
                                                                                    cgr.getName(),
                                                                                    cgr.getCommonProperties(),
                                                                                    cgr.getPrivateProperties());

                            // A non-positive handle means no matching disk was found. The entry is
                            // skipped, including its node setup.
                            if (hCgr <= 0)
                            {
                                restoreContext.eventSink.logWarning(obcRes.getMessage("CLUSTER_DISK_NOT_FOUND", cgr.getName()));
                                continue;
                            }

                            // Loaded from the live resource so its current preferred nodes drive
                            // the node changes below, while cgr carries the backed-up ones.
                            existResource = new MSClusterManager$ClusterGroupResource(newGroup.getID());
                            clusterOps.loadClusterGroupResource(hCluster, hCgr, existResource);

                            cgr.setPointer(hCgr);

                            // update and add to group
                            newGroup.addClusterResource(cgr);
                        }
                        else
                        {
                            // create new resource
                            hCgr = clusterOps.createClusterGroupResource(hCluster,
                                                                         hGroup,
                                                                         cgrName,
                                                                         cgr.getType(),
                                                                         restoreContext.eventSink);

                            // On failure only a warning is logged, and this resource is left out
                            // of the group's list.
                            if (hCgr <= 0)
                            {
                                String failedMsg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
                                                                     msg, obcRes.getMessage("BS_FAILED"));

                                restoreContext.eventSink.logWarning(failedMsg);
                                continue;
                            }

                            existResource = new MSClusterManager$ClusterGroupResource(newGroup.getID());
                            // As with disks, the live state is read back so the node changes below
                            // compare against what the cluster really holds.
                            clusterOps.loadClusterGroupResource(hCluster, hCgr, existResource);

                            // update properties and map to group
                            clusterOps.setClusterGroupResourceProperties(hCgr,
                                                                         cgr.getCommonProperties(),
                                                                         cgr.getPrivateProperties());

                            cgr.setPointer(hCgr);

                            // add to group
                            newGroup.addClusterResource(cgr);
                        }

                        // Remove all the specified nodes first,
                        //then add the new specified preferred nodes.
                        //=========================================================
                        ArrayList sourceNodes = cgr.getPreferredNode();
                        // For the reuse branch this is the list of the existing resource, which
                        // has just been replaced by cgr in the group's list.
                        ArrayList targetNodes = existResource.getPreferredNode();

                        // Make sure the node names are identical because
                        //the same node's name could have the different name,
                        //i.e. fullname and shortname cases.
                        //=====================================================================
                        for (Iterator itr2 = targetNodes.iterator(); itr2.hasNext(); )
                        {
                            String targetNodeName = (String) itr2.next();
                            for (Iterator itr3 = sourceNodes.iterator(); itr3.hasNext(); )
                            {
                                String sourceNodeName = (String) itr3.next();
                                if (sourceNodeName.equalsIgnoreCase(targetNodeName))
                                {
                                    itr2.remove();
                                    itr3.remove();
                                    break;
                                }
                            }
                        }

                        //Remove all the specified nodes.
                        for (int i = 0; i < targetNodes.size(); i++)
                        {
                            String remNode = (String) targetNodes.get(i);
                            clusterOps.removeClusterGroupResourceNode(hCluster, hCgr, remNode);
                        }

                        // add node
                        for (int i = 0; i < sourceNodes.size(); i++)
                        {
                            String node = (String) sourceNodes.get(i);
                            clusterOps.addClusterGroupResourceNode(hCluster, hCgr, node);
                        }
                    }

                    // set dependencies and bring resource online
                    for (Iterator itr = newGroup.getClusterResource().iterator(); itr.hasNext(); )
                    {
                        MSClusterManager$ClusterGroupResource resource = (MSClusterManager$ClusterGroupResource) itr.next();
                        boolean online = false;
                        long hCgr = resource.getPointer();

                        if (hCgr > 0)
                        {
                            // A resource reported as Online or OnlinePending is taken offline
                            // while its dependencies are set, then brought back online. Any other
                            // status leaves it as it is.
                            if ("Online".equals(resource.getStatusString()) ||
                                "OnlinePending".equals(resource.getStatusString()))
                            {
                                clusterOps.offlineClusterGroupResource(hCgr);
                                online = true;
                            }
                            // set the resource's dependency
                            ArrayList dependencies = resource.getDependencies();
                            for (int i = 0; i < dependencies.size(); i++)
                            {
                                String dependency = (String) dependencies.get(i);
                                clusterOps.addClusterGroupResourceDependency(hCluster, hCgr, dependency);
                            }

                            if (online)
                            {
                                clusterOps.onlineClusterGroupResource(hCgr);
                            }
                        }

                        // Called even when the handle is not positive, with that value passed as
                        // it is.
                        clusterOps.closeClusterGroupResource(hCgr, restoreContext.eventSink);
                    }

                    clusterOps.closeClusterGroup(hGroup, restoreContext.eventSink);
                    String msg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
                                                   title, obcRes.getMessage("BS_COMPLETE"));
                    restoreContext.eventSink.logInfo(msg);
                    restoreContext.eventSink.logDetail(msg, "", 0);
                    // rf already holds the next VM entry from the collecting fetch.
                    continue;
                }
            }
            }
            finally
            {
                // Closes the cluster handle on every exit: normal end, skip, abort and exception.
                clusterOps.closeCluster(hCluster);
            }
        }
        else
        {
            // Lists the VMs that exist under the server node's selection path, so that an existing
            // VM can be found by its ID for the replace prompt.
            ArrayList vms = clusterOps.listItems(clusterOps.getServerNode().getSelectionPath());

            RestoreFile2 rf = fetchNextUnit(fsTree, null);

            // Follows the same skip-and-revisit flow as the cluster branch. Without cluster
            // groups, only the VM inventory decides whether to prompt.
            while (!restoreContext.interrupted && rf != null)
            {
                String id = FileUtil.getName(rf.getPath());

                if (processedNames.containsKey(id))
                {
                    rf = fetchNextUnit(fsTree, null);
                    continue;
                }
                else
                {
                    processedNames.put(id, "");
                }

                String name = rf.getMailId();
                String displayName = "";

                if ("".equals(rf.getDisplayName()))
                {
                    displayName = name;
                }
                else
                {
                    displayName = rf.getDisplayName();
                }
                String vmName = "\"" + displayName + "\"";

                String restoreVmTitle = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("RS_RESTORE_VM"), vmName);
                restoreContext.eventSink.logInfo(restoreVmTitle);
                restoreContext.eventSink.logDetail(restoreVmTitle, "", 0);

                restoreConfigFiles(rf);

                // A null result means no VM with this ID exists, so the restore goes ahead without
                // a prompt.
                MSVMManager$Node node = findNodeById(vms, id);

                if (node != null)
                {
                    // Same answer codes as the cluster branch: 5 and 3 suppress the prompt, 4 and
                    // 5 skip, 0 aborts, and anything else overwrites.
                    if (5 != restoreContext.replaceAction
                        && 3 != restoreContext.replaceAction)
                    {
                        restoreContext.replaceAction = confirmReplaceVm(node.getName());
                    }

                    if (4 == restoreContext.replaceAction
                        || 5 == restoreContext.replaceAction)
                    {

                        restoreContext.eventSink.logInfo(obcRes.getMessage("BS_GENERAL_MSG", restoreContext.skipMessageKey, node.getName()));
                        restoreContext.eventSink.logDetail(restoreContext.skipMessageKey, node.getName(), -1);
                        continue;
                    }
                    else if (0 == restoreContext.replaceAction)
                    {
                        throw new AbortException(restoreContext.res.getMessage("USER_INTERRUPTED"));
                    }
                    else
                    {
                        // OVERWRITE: the existing VM is removed from the inventory

                        String msg = obcRes.getMessage("VM_REMOVE_FROM_INVENTORY", "\"" + node.getName() + "\"");
                        // In this branch overwriting only logs the removal message and then
                        // continues with startRestore.
                        restoreContext.eventSink.logInfo(msg);
                        restoreContext.eventSink.logDetail(msg, "", 0);
                    }
                }

                Collection newTempFiles = clusterOps.startRestore(this.currentServer, componentsFile.getAbsolutePath(),
                                                                  writersFile.getAbsolutePath(), id);

                try
                {
                    // Resource entries are collected and thrown away here, since no cluster group
                    // is rebuilt.
                    rf = fetchNextUnit(fsTree, newTempFiles);

                    while (!restoreContext.interrupted && restoreContext.pending.size() > 0)
                    {
                        new SleepTimer().sleep(500L);
                    }

                    restoreVmTitle = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
                                                       restoreVmTitle,
                                                       obcRes.getMessage("BS_COMPLETE"));
                    restoreContext.eventSink.logInfo(restoreVmTitle);
                    restoreContext.eventSink.logDetail(restoreVmTitle, "", 0);
                }
                finally
                {
                    // Deleting the files inside the finally keeps them from lingering when a
                    // restore fails.
                    clusterOps.endRestore();
                    FileUtil.delete(componentsFile);
                    FileUtil.delete(writersFile);
                }
            }
        }
    }

    @SneakyThrows
    private void restoreConfigFiles(RestoreFile2 rf)
    {
        // First looks for the files in the VM entry's own folder, then in the folder of the
        // current server.
        String componentPath = clusterOps.joinPath(rf.getPath(), "components.xml");
        String writerPath = clusterOps.joinPath(rf.getPath(), "writers.xml");

        String name = rf.getMailId();
        String displayName = "";

        if ("".equals(rf.getDisplayName()))
        {
            displayName = name;
        }
        else
        {
            displayName = rf.getDisplayName();
        }

        // Restore components.xml
        String title = new StringBuffer(obcRes.getMessage("RS_GET_CONFIG_XML")).append(" [").append(displayName).append("]").toString();
        restoreContext.eventSink.logInfo(title);
        restoreContext.eventSink.logDetail(title, "", 0);

        // Despite its name, isSkipped looks up the backed-up tree entry for a path. An entry that
        // is absent or holds no files counts as not found.
        RestoreFile2 restoreFile = isSkipped(componentPath);

        if (restoreFile == null || restoreFile.getFiles() == null || restoreFile.getFiles().size() == 0)
        {
            // Falls back to the copy at server level. This depends on
            // fetchNextUnitCollectingResources having seen a server or cluster entry, because
            // before that currentServer is empty.
            restoreFile = isSkipped(clusterOps.joinPath(this.currentServer, "components.xml"));
            if (restoreFile == null || restoreFile.getFiles() == null || restoreFile.getFiles().size() == 0)
            {
                String failedMsg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
                                                     title, obcRes.getMessage("BS_FAILED"));
                throw new Exception(failedMsg);
            }
        }

        // Writes the found entry to the fixed componentsFile location, replacing any copy left by
        // an earlier VM.
        RestoreFileSet item = createRestorer(restoreFile, componentsFile, "", null, null);
        item.restore();
        // Records the local path in the processed map after the download is started.
        processedNames.put(componentsFile.getAbsolutePath(), "");

        // Restore writers.xml
        restoreFile = isSkipped(writerPath);

        if (restoreFile == null || restoreFile.getFiles() == null || restoreFile.getFiles().size() == 0)
        {
            restoreFile = isSkipped(clusterOps.joinPath(this.currentServer, "writers.xml"));
            if (restoreFile == null || restoreFile.getFiles() == null || restoreFile.getFiles().size() == 0)
            {
                String failedMsg = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
                                                     title, obcRes.getMessage("BS_FAILED"));
                throw new Exception(failedMsg);
            }
        }
        // The writers file is started without first waiting for the components download. Both are
        // waited for together below.
        item = createRestorer(restoreFile, writersFile, "", null, null);
        item.restore();

        // Both files must be complete before the caller passes their paths to startRestore, so
        // this polls every 500 ms until nothing is pending.
        while (!restoreContext.interrupted && restoreContext.pending.size() > 0)
        {
            new SleepTimer().sleep(500L);
        }

        title = obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
                                  title, obcRes.getMessage("BS_COMPLETE"));

        restoreContext.eventSink.logInfo(title);
        restoreContext.eventSink.logDetail(title, "", 0);

        processedNames.put(writersFile.getAbsolutePath(), "");
    }

    /**
     * A wrapper that throws away any resource entries collected on the way. Callers use it where
     * the group is not rebuilt.
     */
    private RestoreFile2 fetchNextUnit(DownloadFileSetTree fsTree, Collection tempFiles) throws AbortException, InterruptedException
    {
        HashMap cgrMap = new HashMap();

        return fetchNextUnitCollectingResources(fsTree, tempFiles, cgrMap);
    }

    /**
     * Walks the tree and handles each entry by its ext type. It returns the first VM entry it
     * meets and returns null when the loop ends. Every other entry is either recorded or, when
     * tempFiles is given and a match exists, restored on the spot.
     */
    private RestoreFile2 fetchNextUnitCollectingResources(DownloadFileSetTree fsTree, Collection tempFiles, HashMap cgrMap) throws
        AbortException, InterruptedException
    {
        while (!fsTree.isFinished() || !fsTree.hasMore())
        {
            RestoreFile2 rf = fsTree.removeFirst();

            // A null head means nothing has been downloaded yet, so it waits 500 ms and polls
            // again.
            if (rf == null)
            {
                new SleepTimer().sleep(500L);
                continue;
            }

            // Server and cluster entries only set the folder that later XML fallbacks and
            // startRestore use, and are otherwise consumed.
            if ("SERVER_TYPE".equals(rf.getExtType()) || "CLUSTER_TYPE".equals(rf.getExtType()))
            {
                // fetch the next one
                this.currentServer = rf.getPath();
                continue;
            }

            if (MSClusterManager.isClusterResource(rf.getExtType()))
            {
                // The first entry kept for each path wins. Later duplicates are dropped.
                if (!cgrMap.containsKey(rf.getPath()))
                {
                    cgrMap.put(rf.getPath(), rf);
                }
                continue;
            }

            if ("VM_TYPE".equals(rf.getExtType()))
            {
                // The VM entry is returned unprocessed. The caller then restores its XML files and
                // starts its restore.
                return rf;
            }

            // With null tempFiles the entry is consumed but not restored. This is how skipped VMs
            // and the entries before the first VM are drained.
            if (tempFiles != null)
            {
                if (MSVMManager.debug)
                    System.out.println("[RestoreMSVMCmd] getRestoreFile dSet=" + rf.getPath());

                // Processes the actual restore
                RestoreItem pair = findRestoreFile(tempFiles, rf);

                // Entries with no matching item in tempFiles are dropped without notice.
                if (pair != null)
                {
                    String restoreFilePath = pair.getRestorePath();

                    if (MSVMManager.debug)
                        System.out.println("[RestoreMSVMCmd] getRestoreFile return=" + restoreFilePath);

                    // Writes the entry to the matched item's restore path. For wildcard items that
                    // path already holds the entry's own file name.
                    RestoreFileSet item = createRestorer(rf,
                                                 new File(restoreFilePath),
                                                 pair.getServerPath(),
                                                 null,
                                                 null);
                    item.restore();
                }
            }
        }

        return null;
    }

    protected RestoreFile2 isSkipped(String path) throws AbortException, IOException, InterruptedException,
        ParserConfigurationException, SAXException
    {
        // Asks for the tree info of the single path within the restore set's backup job, which
        // restoreConfigFiles then checks for an empty file list.
        RestoreFile2 rf = RestoreListCmd.getFileTreeInfo(restoreContext.core,
                                                        restoreContext.restoreSet,
                                                        restoreContext.restoreSet.getBackupJob(),
                                                        path,
                                                        "F");
        return rf;
    }

    private MSClusterManager$ClusterGroupResource findResourceByType(MSClusterManager$ClusterGroup group, String type)
    {
        ArrayList resources = group.getClusterResource();

        for (int i = 0; i < resources.size(); i++)
        {
            MSClusterManager$ClusterGroupResource resource = (MSClusterManager$ClusterGroupResource) resources.get(i);

            // The type comparison is exact and case-sensitive. When several resources share a
            // type, the earliest in list order is returned.
            if (resource.getType().equals(type))
            {
                return resource;
            }
        }

        return null;
    }

    private void replaceClusterResource(MSClusterManager$ClusterGroup group, MSClusterManager$ClusterGroupResource oldResource, MSClusterManager$ClusterGroupResource newResource)
    {
        ArrayList resources = group.getClusterResource();

        for (int i = 0; i < resources.size(); i++)
        {
            // Every element equal to the old resource is replaced in place. Removing and adding at
            // the same index keeps the list size and the order of the others.
            if (((MSClusterManager$ClusterGroupResource) resources.get(i)).equals(oldResource))
            {
                resources.remove(i);
                resources.add(i, newResource);
            }
        }
    }

    private void restoreResources(long hCluster, long hGroup, MSClusterManager$ClusterGroup resource)
    {
        // The group is reloaded from the live handle first, so the loop below walks the resources
        // the cluster actually holds.
        clusterOps.loadClusterGroup(hGroup, resource);

        for (Iterator i = resource.getClusterResource().iterator(); i.hasNext(); )
        {
            MSClusterManager$ClusterGroupResource cgr = (MSClusterManager$ClusterGroupResource) i.next();
            // Called with an empty type. The returned handle is stored on the resource before its
            // details are loaded through it.
            long hCgr = clusterOps.createClusterGroupResource(hCluster, hGroup, cgr.getName(), "", restoreContext.eventSink);
            cgr.setPointer(hCgr);
            clusterOps.loadClusterGroupResource(hCluster, hCgr, cgr);
        }
    }

    private int confirmReplaceVm(String displayName)
    {
        String title = restoreContext.res.getMessage("VMWARE_CONFIRM_REPLACE_VM_TITLE");
        String header = "";
        String message = restoreContext.res.getMessage("VMWARE_CONFIRM_VM_EXIST", displayName);
        String overwriteLabel = restoreContext.res.getMessage("VMWARE_REPLACE_VM");

        // The dialog result becomes restoreContext.replaceAction in restoreFiles, where 0, 3, 4
        // and 5 carry the meanings tested there.
        return restoreContext.showConfirmDialog(2, title, header, message, overwriteLabel);
    }

    private MSVMManager$Node findNodeById(Collection c, String id)
    {
        // A null VM list means no VM can match, which lets the restore go ahead without a prompt.
        if (c == null)
        {
            return null;
        }

        for (Iterator itr = c.iterator(); itr.hasNext(); )
        {
            MSVMManager$Node node = (MSVMManager$Node) itr.next();

            // IDs must match exactly, including case, unlike the path comparisons in
            // findRestoreFile.
            if (node.getID().equals(id))
            {
                return node;
            }
        }

        return null;
    }

    /**
     * Get the restore item whose path matches the given restore file.
     *
     * @param fileList - Collection of {@link RestoreItem}
     * @param rfile    - {@link RestoreFile2}
     * @return the matching {@link RestoreItem}, or null
     */
    public RestoreItem findRestoreFile(Collection fileList, RestoreFile2 rfile)
    {
        // Decides the matching rule for the loop. An empty target path matches on server path, and
        // any other value matches on restore path, both ignoring case.
        String rfTargetRestorePath = rfile.getFsObjectTargetPath();
        for (Iterator i = fileList.iterator(); i.hasNext(); )
        {
            RestoreItem pair = (RestoreItem) i.next();
            // The inner item, or its copy for a wildcard, is the one compared and returned.
            RestoreItem ri = pair.getItem();

            String sServerPath = ri.getServerPath();
            String sRestoreFilePath = ri.getRestorePath();

            // The entry's own file name is what replaces a wildcard name below.
            String sDownloadFileSetName = FileUtil.getName(rfile.getPath());
            String sName = FileUtil.getName(ri.getServerPath());

            if (MSVMManager.debug)
                System.out.println("[RestoreMSVMCmd] getRestoreFile"
                                   + " sServerPath=" + sServerPath
                                   + ", sRestoreFilePath=" + sRestoreFilePath
                                   + ", sDownloadFileSetName =" + sDownloadFileSetName
                                   + ", sName=" + sName);

            // For example, an item with server path D:\vm\*.vhd and restore path E:\r\*.vhd meets
            // the entry D:\vm\a.vhd. Both "*.vhd" occurrences become "a.vhd", the extension ".vhd"
            // matches, and the copy is compared below.
            if (sName.startsWith("*"))
            {
                // If the inventory path is using a wildcard, replace it
                // with the name from the actual restore file
                sServerPath = sServerPath.replace(sName, sDownloadFileSetName);
                sRestoreFilePath = sRestoreFilePath.replace(sName, sDownloadFileSetName);

                if (MSVMManager.debug)
                    System.out.println(
                        "[RestoreMSVMCmd] getRestoreFile"
                        + " sServerPath=" + sServerPath
                        + ", sRestoreFilePath=" + sRestoreFilePath);

                // Only if a file extension is specified, it will be used to filter the restore files
                int indexOfDot = sName.indexOf(".");
                String sExtension = "";
                if (indexOfDot > -1)
                {
                    sExtension = sName.substring(indexOfDot);
                    if (MSVMManager.debug)
                        System.out.println(
                            "[RestoreMSVMCmd] getRestoreFile"
                            + " sExtension=" + sExtension);
                    // The endsWith check is case-sensitive. Items whose extension does not match
                    // are passed over for this entry.
                    if (!rfile.getPath().endsWith(sExtension))
                    {
                        continue;
                    }
                }

                // A copy takes the file's paths, so the item keeps its wildcard for the next file.
                ri = new RestoreItem(sServerPath, sRestoreFilePath);
            }

            // When the entry has no target path of its own, it is matched by its backed-up path
            // against the item's server path.
            if ("".equals(rfTargetRestorePath))
            {
                if (rfile.getPath().equalsIgnoreCase(ri.getServerPath()))
                {
                    return ri;
                }
            }
            else
            {
                if (MSVMManager.debug)
                    System.out.println("[RestoreMSVMCmd] getRestoreFile"
                                       + " sFilePath=" + rfTargetRestorePath);
                // Otherwise the entry's target path is compared with the item's restore path,
                // ignoring case.
                if (rfTargetRestorePath.equalsIgnoreCase(ri.getRestorePath()))
                {
                    return ri;
                }
            }
        }
        // No item matched. The caller then drops the entry without restoring it.
        return null;
    }
}
