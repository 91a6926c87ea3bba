/*
 * Manages Hyper-V virtual machine browsing for a backup set, adding Windows failover cluster
 * support on top of MSVMManager. getInstance keeps one shared manager: the first call loads the
 * native Hyper-V library and checks that Hyper-V is installed, and later calls only reset the
 * per-backup-set state. list either walks cluster objects through MSClusterManager or reads the
 * inherited nodesByPath cache, filling it through listVMDisk on a miss. The cluster operations are
 * thin wrappers that forward to the cluster manager when it is loaded (and, for nearly all of
 * them, when the backup set is a cluster set); otherwise they do nothing or return 0, null or an
 * empty collection.
 */
package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.Platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class MSHyperVMgr extends MSVMManager
{
    /**
     * Shared instance handed out by getInstance; once set it is never cleared, so later backup
     * sets reuse the same object.
     */
    public static MSHyperVMgr instance = null;
    /**
     * Null when cluster support failed to load for a non-cluster backup set; every cluster wrapper
     * checks it before forwarding.
     */
    private MSClusterManager clusterManager = null;

    public MSHyperVMgr(GeneralEvent gEvent, String bsName) throws
        MSVMExpt.FailLoadNativeDll,
        MSVMExpt.UnableToLoadLibrary,
        MSVMExpt.hyperVNotInstalled
    {
        // progressListener must be set before loadClusterManager runs, because that method passes
        // it to MSClusterManager.getInstance.
        progressListener = gEvent;
        MSHyperVMgr.backupSetName = bsName;
        // The Hyper-V library load and install check come first, so a machine without Hyper-V
        // fails before any cluster setup is attempted.
        loadDLL();
        loadClusterManager();
    }
    
    @Override
    public synchronized void loadDLL()
        throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary, MSVMExpt.hyperVNotInstalled
    {
        // dllLoaded makes this a one-time step, so later calls return at once; synchronized keeps
        // two threads from running the load together.
        if (!dllLoaded)
        {
            String libPathname = "";
            if (!Platform.isWindows)
            {
                // Non-Windows platforms fail here, with an empty path as the message.
                throw new MSVMExpt.FailLoadNativeDll(libPathname);
            }
            String libName = "MSHyperV64";

            try
            {
                if (Platform.is64Bit)
                {
                    if (debug)
                    {
                    	System.out.println(DebugUtil.getTimestamp() + " [MSHyperVMgr.loadDLL] Loading " + libName + ".dll");
                    }
                    System.loadLibrary(libName);
                }
            }
            catch (SecurityException e)
            {
                String errStr = e.getMessage();
                if (debug)
                {
                	System.out.println(DebugUtil.getTimestamp() + " [MSHyperVMgr.loadDLL][SecurityException] " + errStr);
                	e.printStackTrace();
                }
                throw new MSVMExpt.UnableToLoadLibrary(errStr, e);
            }
            catch (UnsatisfiedLinkError e)
            {
                String errStr = e.getMessage();
                if (debug)
                {
                	System.out.println(DebugUtil.getTimestamp() + " [MSHyperVMgr.loadDLL][SecurityException] " + errStr);
                	e.printStackTrace();
                }
                throw new MSVMExpt.UnableToLoadLibrary(errStr, e);
            }
            
            // The flag is set before the install check, so after a hyperVNotInstalled failure a
            // later call skips the whole block and does not check again.
            dllLoaded = true;
            if (debug)
            {
            	System.out.println(DebugUtil.getTimestamp() + " [MSHyperVMgr.loadDLL] Loaded " + libName + ".dll successfully");
            }
            
            // The install check runs only after the library load has succeeded.
            boolean isHyperVInstall = isHyperVInstall(debug);
            
            if (!isHyperVInstall)
            {
                throw new MSVMExpt.hyperVNotInstalled("");
            }
        }
    }

    /**
     * Get the listing of the selection path.
     *
     * @param selectionPath:
     *            node selection path.
     * @return ArrayList - list of nodes
     */
    @Override
    public ArrayList list(String selectionPath)
    {
        if (debug)
        {
            String message = DebugUtil.getTimestamp() + " [MSHyperVMgr.list]" + " SelectionPath='" + selectionPath + "'";
            System.out.println(message);
        }
        // Cluster backup sets are browsed through the cluster manager; other sets are browsed
        // through the local VM cache.
        if (isClusterBackupSet())
        { 
            return listClusterNodes(selectionPath);
        }
        else
        {
            return getDirType(selectionPath);
        }
    }

    /**
     * Hyper-V Run Direct needs its filter driver: 64-bit Windows 8 / Server 2012 or later.
     */
    public static boolean isRunDirectSupported()
    {
        return com.ixdaria.afc.SystemInfo.isWindows && com.ixdaria.afc.SystemInfo.is64Bit && !com.ixdaria.afc.SystemInfo.isLegacyWindows;
    }

    public static boolean isVM(String id)
    {
        if (id != null)
        {
            // Surrounding whitespace is ignored; null or blank ids are never treated as VMs.
            id = id.trim();
            if (!"".equals(id))
            {
                // The trimmed text is converted to bytes and the decision is left to
                // MSVMManager$VMNode.isValidID.
                byte[] data = ByteUtil.toBytes(id);
                return MSVMManager$VMNode.isValidID(data);
            }
        }
        
        return false;
    }

    public static void main(String[] args)
    {
    	try
    	{
    		// Manual entry point: builds the manager with a fresh MSVMBackupEvent and lists the
    		// empty path, printing any failure.
    		new MSHyperVMgr(new MSVMBackupEvent(), "Microsoft Hyper-V Server R2").list("");
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    }

    public Collection getClusterVMResource(String selectionPath)
    {
        // Returns null, not an empty collection, when cluster browsing is unavailable.
        if (isClusterBackupSet() && (clusterManager != null))
        {
            return clusterManager.list(selectionPath);
        }
        return null;
    }
    
    @Override
    public MSClusterManager$ClusterGroup getClusterGroup(String vmGroupID)
    {
        if (clusterManager != null)
        {
            // Linear, case-insensitive search over the cluster's groups; the first match wins, and
            // null means either nothing matched or no cluster manager is loaded.
            Iterator it = (clusterManager.getCluster().getClusterGroup()).iterator();
            while (it.hasNext())
            {
                MSClusterManager$ClusterGroup cg = (MSClusterManager$ClusterGroup) it.next();
                if (cg.getID().equalsIgnoreCase(vmGroupID))
                {
                    return cg;
                }
            }
        }
        return null;
    }
    
    public MSClusterManager$ClusterGroup getClusterGroupByName(String vmGroupName)
    {
        if (clusterManager != null)
        {
            // Same search as getClusterGroup, but it matches on the group name instead of the ID.
            Iterator it = (clusterManager.getCluster().getClusterGroup()).iterator();
            while (it.hasNext())
            {
                MSClusterManager$ClusterGroup cg = (MSClusterManager$ClusterGroup) it.next();
                if (cg.getName().equalsIgnoreCase(vmGroupName))
                {
                    return cg;
                }
            }
        }
        return null;
    }
    
    public long openCluster(String machineName, GeneralEvent serviceModLog)
    {
        // Returns 0 instead of a cluster handle when the set is not a cluster set or the manager
        // is missing.
        if (isClusterBackupSet() && (clusterManager != null))
        {
            return clusterManager.openCluster(machineName, serviceModLog);
        }
        return 0;
    }
    
    public void closeCluster(long hCluster)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.closeCluster(hCluster);
        }
    }
    
    public void loadClusterGroup(long hCluster, MSClusterManager$ClusterGroup cg)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.loadClusterGroup(hCluster, cg);
        }
    }
    
    public long createVMClusterGroup(long hCluster, String vmGroupName, String clusterNode, GeneralEvent serviceModLog)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            return clusterManager.createVMClusterGroup(hCluster, vmGroupName, clusterNode, serviceModLog);
        }
        return 0;
    }

    public void closeClusterGroup(long hCluster, GeneralEvent serviceModLog)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.closeClusterGroup(hCluster, serviceModLog);
        }
    }
    
    public void setClusterGroupNode(long hCluster, long hClusterGroup, String[] clusterNode, int clusterNodeLength)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.setClusterGroupNode(hCluster, hClusterGroup, clusterNode, clusterNodeLength);
        }
    }
    
    public void loadClusterGroupResource(long hCluster, long hClusterGroup, MSClusterManager$ClusterGroupResource cgr)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.loadClusterGroupResource(hCluster, hClusterGroup, cgr);
        }
    }
    
    public long createClusterGroupResource(long hCluster, long hClusterGroup, String resName, String resType, GeneralEvent serviceModLog)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            return clusterManager.createClusterGroupResource(hCluster, hClusterGroup, resName, resType, serviceModLog);
        }
        return 0;
    }
    
    public void closeClusterGroupResource(long hCluster, GeneralEvent serviceModLog)
    {
        // Unlike the neighbouring wrappers, this one forwards whenever a cluster manager exists,
        // even for a non-cluster backup set.
        if (clusterManager != null)
        {
            clusterManager.closeClusterGroupResource(hCluster, serviceModLog);
        }
    }
    
    public void setClusterGroupResourceProperties(long hClusterGroupResource, byte[] privateProperties, byte[] commonProperties)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.setClusterGroupResourceProperties(hClusterGroupResource, privateProperties, commonProperties);
        }
    }
    
    public void addClusterGroupResourceDependency(long hClusterGroupResource, long hResourceDependency, String depRes)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            // Forwards to the manager's setClusterGroupResourceDependency.
            clusterManager.setClusterGroupResourceDependency(hClusterGroupResource, hResourceDependency, depRes);
        }
    }
    
    public void setClusterGroupProperties(long hClusterGroupResource, byte[] privateProperties, byte[] commonProperties)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.setClusterGroupProperties(hClusterGroupResource, privateProperties, commonProperties);
        }
    }
    
    public void addClusterGroupResourceNode(long hClusterGroupResource, long hNodeResource, String resNodeName)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.addClusterGroupResourceNode(hClusterGroupResource, hNodeResource, resNodeName);
        }
    }
    
    public void removeClusterGroupResourceNode(long hClusterGroupResource, long hNodeResource, String resNodeName)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.removeClusterGroupResourceNode(hClusterGroupResource, hNodeResource, resNodeName);
        }
    }
    
    public void setClusterGroupResourceName(long hClusterGroupResource, String resName)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.setClusterGroupResourceName(hClusterGroupResource, resName);
        }
    }
    
    public void offlineClusterGroupResource(long hClusterGroupResource)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.offlineClusterGroupResource(hClusterGroupResource);
        }
    }
    
    public void onlineClusterGroupResource(long hClusterGroupResource)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.onlineClusterGroupResource(hClusterGroupResource);
        }
    }
    
    public long createClusterGroupResourceClusterDisk(long hClusterGroupResource, long hNodeResource, String resName, byte[] privateProperties, byte[] commonProperties)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            return clusterManager.createClusterGroupResourceClusterDisk(hClusterGroupResource, hNodeResource, resName, privateProperties, commonProperties);
        }
        return 0;
    }

    public void reset(GeneralEvent gEvent, String bsName) throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary
    {
        // The loaded library is kept and only the per-backup-set state is replaced; clearing
        // nodesByPath makes the next getDirType call run listVMDisk again.
        MSHyperVMgr.backupSetName = bsName;
        progressListener = gEvent;
        // Dropping serverNode discards the node built for the previous backup set.
        serverNode = null;
        nodesByPath.clear();
        shadowCopyPaths.clear();
        backupComponents.clear();
        loadClusterManager();        
    }
    
    public static MSHyperVMgr getInstance(GeneralEvent gEvent, String bsName) throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary, MSVMExpt.hyperVNotInstalled
    {
        // The first call constructs the manager and loads the library; later calls reset the
        // existing instance with the new listener and name, so callers always get the same object.
        if (instance == null)
        {
            if (debug)
            {
                System.out.println(DebugUtil.getTimestamp() + " [MSHyperVMgr.getInstance]");
            }
            instance = new MSHyperVMgr(gEvent, bsName);
        }
        else
        {
            instance.reset(gEvent, bsName);
        }
        
        return instance;
    }

    public MSVMManager$Node convertMSClusterToNode(MSClusterManager$MSCluster msc)
    {
        // The checks go from most specific to least, because the last test matches any non-null
        // MSCluster; a null argument fails every test and yields null.
        if (msc instanceof MSClusterManager$ClusterGroupResource)
        {
            // Resource and group paths are upper-cased, while the cluster path in the third branch
            // is kept as it is.
            return new MSVMManager$ClusterResourceNode(msc.getParentPath(), ((MSClusterManager$ClusterGroupResource)msc).getType(), ((MSClusterManager$ClusterGroupResource)msc).getPathName().toUpperCase(), ((MSClusterManager$ClusterGroupResource)msc).getName());
        }
        else if (msc instanceof MSClusterManager$ClusterGroup)
        {
            return new MSVMManager$ClusterGroupNode(msc.getParentPath(), ((MSClusterManager$ClusterGroup)msc).getPathName().toUpperCase(), ((MSClusterManager$ClusterGroup)msc).getName());
        }
        else if (msc instanceof MSClusterManager$MSCluster)
        {
            return new MSVMManager$ClusterNode(msc.getPathName());
        }
        else
        {
            return null;
        }
    }
    
    public MSVMManager$Node getRootNode()
    {
        // Builds a fresh root node named after the backup set, with an empty parent path.
        return new MSVMManager$Node("", "ROOT_TYPE", backupSetName, backupSetName);
    }
    
    @Override
    public MSVMManager$Node getServerNode()
    {
        // For cluster sets the inherited serverNode is replaced by one named after the cluster
        // path, and then the base class result is returned.
        if (this.isClusterBackupSet() && (clusterManager != null))
        {
            MSClusterManager$MSCluster msc = clusterManager.getCluster();
            serverNode = new MSVMManager$ServerNode(msc.getPathName());
        }
        return super.getServerNode();
    }
    
    public Collection getActiveClusterGroup()
    {
        // Non-cluster sets get a new empty list rather than null.
        ArrayList allGroup = new ArrayList();
        if (this.isClusterBackupSet() && (clusterManager != null))
        {
            return clusterManager.getCluster().getActiveClusterGroup();
        }
        return allGroup;
    }
    
    public Collection getNonActiveClusterGroup()
    {
        ArrayList allGroup = new ArrayList();
        if (this.isClusterBackupSet() && (clusterManager != null))
        {
            return clusterManager.getCluster().getNonActiveClusterGroup();
        }
        return allGroup;
    }

    public void changeClusterGroupOwner(long hClusterGroup, String clusterName, String newOwner)
    {
        if (this.isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.changeClusterGroupOwner(hClusterGroup, clusterName, newOwner);
        }
    }
    
    public ArrayList getClusterNodes()
    {
        if (this.isClusterBackupSet() && (clusterManager != null))
        {
            return clusterManager.getCluster().getClusterNodes();
        }
        return new ArrayList();
    }
    
    public void loadClusterManager()
        throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary
    {
        // The first call obtains the shared cluster manager; later calls reset it with the current
        // listener.
        if (clusterManager == null)
        {
            clusterManager = MSClusterManager.getInstance(progressListener);
        }
        else
        {
            clusterManager.reset(progressListener);
        }
        
        try
        {
            // The cluster library is loaded before init is called on the manager.
            clusterManager.loadDLL();
            clusterManager.init();
        }
        catch (MSClusterExpt.UnableToLoadLibrary e)
        {
            // A failed cluster load is fatal only for a cluster backup set; otherwise the manager
            // is dropped and the cluster wrappers fall back to their defaults.
            if (isClusterBackupSet())
            {
                throw new MSVMExpt.UnableToLoadLibrary(e.getMessage());
            }
            else
            {
                if (debug)
                {
                	System.out.println(DebugUtil.getTimestamp() + " [MSHyperVMgr.loadDLL] fail to load Cluster dll");
                }
                clusterManager = null;
            }
        }
        catch (Exception e)
        {
            if (isClusterBackupSet())
            {
                // Any other failure is rethrown as FailLoadNativeDll, under the same cluster-set
                // rule.
                throw new MSVMExpt.FailLoadNativeDll(e.getMessage());
            }
            else
            {
                if (debug)
                {
                    System.out.println(DebugUtil.getTimestamp() + " [MSHyperVMgr.loadDLL] " + e.getMessage());
                }
                clusterManager = null;
            }
        }
    }
    
    private ArrayList getDirType(String selectionPath)
    {
        ArrayList nodeList = new ArrayList();
        if (debug)
        {
            String message = DebugUtil.getTimestamp() + " [MSHyperVMgr.list]" + " SelectionPath='" + selectionPath + "'";
            System.out.println(message);
        }
        // The cache is keyed by the exact selection path.
        nodeList = (ArrayList) nodesByPath.get(selectionPath);
        if (nodeList == null)
        {
            // On a miss, listVMDisk lists from the server node's selection path, and the lookup is
            // then retried once.
            MSVMManager$Node n = getServerNode();
            listVMDisk(n.getSelectionPath(), progressListener, debug);
            nodeList = (ArrayList) nodesByPath.get(selectionPath);
        }
        
        // A path that is still absent after listing yields an empty list, never null.
        if (nodeList == null)
        {
            return new ArrayList();
        }
        return nodeList;
    }
    
    private ArrayList listClusterNodes(String selectionPath)
    {
        ArrayList nodeList = new ArrayList();
        if (clusterManager != null)
        {
            // A path that StringUtil.split cuts into exactly three backslash-separated parts is
            // listed as VM disks of the server; paths of any other depth are listed from the
            // cluster objects.
            String[] splitSelPath = StringUtil.split(selectionPath, "\\");
            
            if ((splitSelPath.length) == 3)
            {
                if (debug)
                {
                    String message = DebugUtil.getTimestamp() + " [MSHyperVMgr.list]" + " SelectionPath='" + selectionPath + "'";
                    System.out.println(message);
                }
                
                if (debug)
                {
                    String message = DebugUtil.getTimestamp() + " [MSHyperVMgr.list]"
                    + " listVMDisk,"
                    + " Server =" + getServerNode().getName();
                    System.out.println(message);
                }
                
                // Lists by the server node's name here, whereas getDirType lists by its selection
                // path.
                listVMDisk(getServerNode().getName(), progressListener, debug);
                nodeList = (ArrayList) nodesByPath.get(selectionPath);
                if (nodeList == null)
                {
                    nodeList = new ArrayList();
                }
            }
            else
            {
                Collection vSub = clusterManager.list(selectionPath);
                Iterator it = vSub.iterator();
                while (it.hasNext())
                {
                    MSClusterManager$MSCluster mc = (MSClusterManager$MSCluster)it.next();
                    // Each cluster object is converted to a browse node by its runtime type.
                    nodeList.add(convertMSClusterToNode(mc));
                }
            }
        }
        return nodeList;
    }
    
    public MSVMManager$Node getLocalVM(String VMName)
    {
        // Searches the local server's VM listing, filling the cache if needed, for a node whose ID
        // equals the argument exactly (case-sensitive); returns null if there is none.
        ArrayList vmList = this.getDirType(getServerNode().getSelectionPath());
        Iterator it = vmList.iterator();
        while (it.hasNext())
        {
            MSVMManager$Node n = (MSVMManager$Node)it.next();
            if (n.getID().equals(VMName))
            {
                return n;
            }
        }
        return null;
    }
    
    public void destroyClusterGroup(long hCluster, MSClusterManager$ClusterGroup cg)
    {
        if (isClusterBackupSet() && (clusterManager != null))
        {
            clusterManager.destroyClusterGroup(hCluster, cg);
        }
        
    }
}
