/*
 * Holds the handle of a native session in shadowCopyPointer. startShadowCopy or startRestore set
 * it; the file-list, component-success and XML wrappers refuse to run while it is 0; endShadowCopy
 * or endRestore pass it back and reset it to 0. The class also builds a selection tree in
 * nodesByPath, mapping each parent path to a list of child nodes, and maps volume paths to
 * shadow-copy paths in both directions. Static helpers classify selection paths, disk file names
 * and backup-set versions. Subclasses supply DLL loading, listing and cluster-group lookup.
 */
package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.Platform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MSVMManager implements MSClusterResource, MSVMResource
{
	/**
	 * Order matters: isHyperV2012orLaterBackupSet treats index 3 and later as 2012 or later, so
	 * inserting an entry before it moves that cut-off.
	 */
	public static BackupSkipResult supportedVersions[] = new BackupSkipResult[] {
		new BackupSkipResult("Microsoft Hyper-V Server", "Microsoft Hyper-V Server 2008"),
		new BackupSkipResult("Microsoft Hyper-V Server R2", "Microsoft Hyper-V Server 2008 R2"),
		new BackupSkipResult("Microsoft Hyper-V Server R2 (Failover Cluster)", "Microsoft Hyper-V Server 2008 R2 (Failover Cluster)"),
		new BackupSkipResult("Microsoft Hyper-V Server 2012", "Microsoft Hyper-V Server 2012"),
	};

	public final static String debugProperty = System.getProperty("com.ixdaria.afc.msvm.debug");
	/**
	 * True only when the system property equals "true" ignoring case; it is read once when the
	 * class loads.
	 */
	public static final boolean debug = ("true".equalsIgnoreCase(debugProperty));

	/**
	 * Passed to every native call made through the wrappers below.
	 */
	public GeneralEvent progressListener = new GeneralEvent();

    protected boolean initialized = false;
    protected int status = 0;   // module status

	protected static boolean dllLoaded = false;
	protected boolean running = false;
	//nodesByPath stores the relationship between node and a list of VM nodes of parent node path
	//Value is ArrayList for a Key
	protected HashMap nodesByPath = new HashMap(128);

	/**
	 * 0 means no open session; endShadowCopy and endRestore set it back to 0.
	 */
	protected long shadowCopyPointer = 0;

	//Hashtable that holds all the shadow paths and Volume relation
	//Key - Volume, Value - ShadowPath  ( "\\Device\\Harddisk0\\", "\\Device\\HardDiskVolumeShadowCopy0" )
	public HashMap shadowCopyPaths = new HashMap();

	//hold backup component List
	protected HashMap backupComponents = new HashMap();

	//Hold "Microsoft Windows Virtualization" node
	public MSVMManager$Node serverNode = null;

	/**
	 * Static, so every instance shares it; isClusterBackupSet() reads it.
	 */
	public static String backupSetName = null;

	public native long startShadowCopy(MSVMManager$BackupOption bkOpt, GeneralEvent generalEvent, boolean bDebug) throws MSVMExpt;

	public native long startRestore(String sFullVMName, String sFullVMID, String sPathToRestore, MSVMManager$BackupOption optList, GeneralEvent generalEvent, boolean bDebug) throws MSVMExpt;

	public native void endRestore(long lShadowCopyClassPointer, boolean bRestoreSuccess, GeneralEvent generalEvent);

	public native void endShadowCopy(long lShadowCopyClassPointer, boolean bflag, GeneralEvent generalEvent);

	public native void getFileList(long lShadowCopyClassPointer, String selectedFullVMName, MSVMManager$BackupOption optList);

	public native void setComponentSuccess(long lShadowCopyClassPointer, String selectedFullVMName, boolean successful,  GeneralEvent generalEvent);

	public native void saveComponentXML(long lShadowCopyClassPointer, String fullPathToXMLFile, GeneralEvent generalEvent);

	public native void saveWriterXML(long lShadowCopyClassPointer, String fullPathToWriterFile, GeneralEvent generalEvent);

	public native void listVMDisk(String sFullVMID, GeneralEvent generalEvent, boolean bDebug);

	public native boolean isHyperVInstall(boolean bDebug);
	public native int getClusterSharedVolumeStatus(String sVolumePath, boolean bDebug);

	/**
	 * Returns the input unchanged when no entry matches. sFullPath must not be null.
	 */
	public String VolumeToShadowPath( String sFullPath )
	{
		// HashMap order is unspecified, so when several volume keys prefix the path, any one of
		// them may win.
		for (Iterator it = shadowCopyPaths.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry curEntry = (Map.Entry) it.next();
			String volumePath = (String) curEntry.getKey();

			// An empty volume key would prefix every path, so it is excluded.
			if (volumePath != null && sFullPath.startsWith(volumePath) && !"".equals(volumePath) )
			{
				String shadowPath  = (String) curEntry.getValue();

				if (shadowPath == null)
				{
					continue;
				}
				else if ("".equals(shadowPath))
				{
					// An empty shadow path means the volume maps to itself.
					return sFullPath;
				}
				else
				{
					String subDir = sFullPath.substring(volumePath.length()) ;

					// Example: key "C:\" with value "S" turns "C:\VM\a.vhd" into "S\VM\a.vhd"
					// where File.separator is a backslash.
					return shadowPath + File.separator + subDir;
				}
			}
		}

		return sFullPath;
	}

	public String ShadowPathToVolume(String sShadowPath)
	{
		for (Iterator it = shadowCopyPaths.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry curEntry = (Map.Entry) it.next();
			String shadowPath  = (String) curEntry.getValue();

			// The prefix must end at a path boundary, so shadow "S1" matches "S1" and "S1\x" but
			// not "S10\x"; either separator counts.
			if (shadowPath != null && sShadowPath.startsWith(shadowPath)
				&& (sShadowPath.length() == shadowPath.length() || shadowPath.endsWith(File.separator)
					|| sShadowPath.charAt(shadowPath.length()) == File.separatorChar || sShadowPath.charAt(shadowPath.length()) == '/'))
			{
				String volumePath = (String) curEntry.getKey();
				if (shadowPath.length() < sShadowPath.length())
				{
					//Remove the shadow path prefix to retrieve the subfolder
					String subDir = sShadowPath.substring(shadowPath.length() + 1);

					return volumePath + subDir;
				}
				else
				{
					return volumePath;
				}
			}
		}

		return sShadowPath;
	}

	public void addShadowCopyPath(String sVolumePath, String sShadowCopyPath)
	{
		shadowCopyPaths.put(sVolumePath, sShadowCopyPath);
	}

	//Save FullVM to Hastable, Key - VMGUID, Value - FullVM
	public void addBackupComponent(String sComponentID, String sComponentName)
	{
	    MSVMManager$Node serverpathNode = getServerNode();

		// The VM node constructor strips any leading directory from the id and name, and the
		// server node is created here if none exists yet.
		MSVMManager$Node VMNode = new MSVMManager$VMNode(serverpathNode.getSelectionPath(), sComponentID, sComponentName);

		// A component whose processed id is already present replaces the earlier one.
		backupComponents.put(VMNode.getID(), VMNode);
	}

	public HashMap getBackupComponentList()
	{
		// Returns the map itself, so a later startShadowCopy clears what a caller holds.
		return backupComponents;
	}

	/**
	 * Entry pointer, start shadow copy
	 * @param optList BackupOption
	 */
	public void startShadowCopy(MSVMManager$BackupOption optList) throws MSVMExpt
	{
		// Both maps are emptied before a new session so nodes and components from an earlier
		// session do not carry over; if the native call throws, they stay empty.
		backupComponents.clear();
		nodesByPath.clear();

		shadowCopyPointer = startShadowCopy(optList, progressListener, debug);

		if (debug) System.out.println("[MSVMManager.startShadowCopy] lShadowCopyClassPointer =  " + shadowCopyPointer);
	}

	/**
	 * Entry pointer, close shadow copy
	 * @param bSuccess boolean
	 * @throws IOException
	 */
	public void endShadowCopy(boolean bSuccess) throws IOException
	{
		// A second end call, or one made without a start, throws here instead of passing a 0
		// handle to native code.
		if (shadowCopyPointer == 0)
		{
			throw new IOException("Cannot Close Shadow Copy, Shadow Copy is closed by other process."); 
		}

		if (debug) System.out.println("[MSVMManager.endShadowCopy] lShadowCopyClassPointer =  " + shadowCopyPointer);

		endShadowCopy(shadowCopyPointer, bSuccess, progressListener);

		// Reset so every later wrapper call is rejected until a new session starts.
		shadowCopyPointer = 0;
	}

	/**
	 * Entry pointer, get file list of a VM
	 * @param sComponentName String
	 * @param optList BackupOption
	 * @throws IOException
	 */
	public void getFileList(String sComponentName, MSVMManager$BackupOption optList) throws IOException
	{
		if (shadowCopyPointer == 0)
		{
			throw new IOException("Cannot get file list, Shadow Copy is closed by other process.");
		}

		if (debug) System.out.println("[MSVMManager.getFileList] lShadowCopyClassPointer =  " + shadowCopyPointer  + ", sComponentName = " + sComponentName);

		getFileList(shadowCopyPointer, sComponentName, optList);
	}

	/**
	 * Entry pointer, finish backup of a VM
	 * @param sComponentName String
	 * @param bSuccess boolean
	 * @throws IOException
	 */
	public void finishBackupComponent(String sComponentName, boolean bSuccess) throws IOException
	{
		if (shadowCopyPointer == 0)
		{
			throw new IOException("Cannot finish backup, Shadow Copy is closed by other process.");
		}

		if (debug) System.out.println("[MSVMManager.finishBackupComponent] lShadowCopyClassPointer =  " + shadowCopyPointer + ", sComponentName = " + sComponentName);

		setComponentSuccess(shadowCopyPointer, sComponentName, bSuccess, progressListener);
	}

	/**
	 * Entry pointer, save VMOject Component XML
	 * @param sFullPathToXMLFile String
	 * @throws IOException
	 */
	public void saveComponentXML(String sFullPathToXMLFile) throws IOException
	{
		if (shadowCopyPointer == 0)
		{
			throw new IOException("Cannot save " + sFullPathToXMLFile + ", Shadow Copy is closed by other process.");
		}

		if (debug) System.out.println("[MSVMManager.saveComponentXML] lShadowCopyClassPointer =  " + shadowCopyPointer + ", File Path = " + sFullPathToXMLFile);

		saveComponentXML(shadowCopyPointer, sFullPathToXMLFile, progressListener);
	}

	/**
	 * Entry pointer, save VMOject Writer XML
	 * @param sFullPathToWriterFile String
	 * @throws IOException
	 */
	public void saveWriterXML(String sFullPathToWriterFile) throws IOException
	{
		if (shadowCopyPointer == 0)
		{
			throw new IOException("Cannot save " + sFullPathToWriterFile + ", Shadow Copy is closed by other process.");
		}

		if (debug) System.out.println("[MSVMManager.saveWriterXML] lShadowCopyClassPointer =  " + shadowCopyPointer + ", File Path = " + sFullPathToWriterFile);

		saveWriterXML(shadowCopyPointer, sFullPathToWriterFile, progressListener);
	}

	/**
	 * Entry pointer
	 * @param sFullVMName String
	 * @param sFullVMID String
	 * @param sPathToRestore String
	 * @param optList BackupOption
	 */
    public void startRestore(String sFullVMName, String sFullVMID, String sPathToRestore, MSVMManager$BackupOption optList) throws MSVMExpt
    {
        // Stores its handle in the same field as backup; unlike startShadowCopy, it leaves
        // nodesByPath and backupComponents untouched.
        shadowCopyPointer = startRestore(sFullVMName, sFullVMID, sPathToRestore, optList, progressListener, debug);
        
        if (debug) System.out.println("[MSVMManager.startRestore] lShadowCopyClassPointer =  " + shadowCopyPointer);
    }

	/**
	 * Entry pointer, end restore
	 * @throws IOException
	 */
	public void endRestore() throws IOException
	{
	    // The native end call is always told the restore succeeded.
	    boolean bSuccessful = true;

		if (shadowCopyPointer == 0)
		{
			throw new IOException("Cannot close Restore, Shadow Copy is closed by other process."); 
		}

		if (debug) System.out.println("[MSVMManager.endRestore] lShadowCopyClassPointer =  " + shadowCopyPointer);

		endRestore(shadowCopyPointer, bSuccessful, progressListener);

		shadowCopyPointer = 0;
	}

	public MSVMManager$Node getServerNode()
	{
		// Created lazily from the local server name; setServerNode can replace it at any time.
		if (serverNode == null)
		{
			serverNode = new MSVMManager$ServerNode(Platform.getLocalServerName());
		}
		return serverNode;
	}

	public void setServerNode(MSVMManager$Node server)
	{
		serverNode = server;
	}

	public abstract void loadDLL() throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary, MSVMExpt.hyperVNotInstalled;
	public abstract ArrayList list(String sPath);

	public abstract MSClusterManager$ClusterGroup getClusterGroup(String groupId);
	/**
	 * Whether a Hyper-V backup set's application version is 2012 or later: any version other than
	 * the 2008 and 2008 R2 ones; an empty version is not.
	 */
	public static boolean isHyperV2012orLaterBackupSet(String sVersion)
	{
		// Null or empty gives false. An unknown version, index -1, gives true, as do indexes 3 and
		// up, so only entries 0 to 2 give false.
		if (sVersion == null || sVersion.isEmpty())
		{
			return false;
		}
		int idx = BackupSkipResult.indexOfVersion(supportedVersions, sVersion);
		return idx == -1 || idx >= 3;
	}

	public boolean isClusterBackupSet ()
	{
	    return isClusterBackupSet(backupSetName);
	}
	
	public static boolean isClusterBackupSet (String backupSetName)
	{
	    // Exact, case-sensitive match against two names; null gives false.
	    return ("Microsoft Hyper-V Server R2 (Failover Cluster)".equals(backupSetName) || 
	            "Microsoft Hyper-V Server 2012 (Failover Cluster)".equals(backupSetName));
	}

	public static boolean isServerPath(String sPath)
	{
	    // True only for a path that getUploadType reads as one non-empty piece.
	    return getUploadType(sPath).equals("SERVER_TYPE");
	}

	/**
	 * Duplicates are detected by case-insensitive id within the same parent path, so adding the
	 * same VM twice leaves one entry.
	 */
	private void addNode(String sPath, MSVMManager$Node childNode)
	{
		ArrayList nodesByCurPath = (ArrayList) nodesByPath.get(sPath);

		if (nodesByCurPath == null)
		{
			nodesByCurPath = new ArrayList();
			nodesByCurPath.add(childNode);
		}
		else
		{
			//Check duplication
			for (Iterator it = nodesByCurPath.iterator(); it.hasNext();)
			{
				MSVMManager$Node curNode = (MSVMManager$Node) it.next();

				if ( curNode.getID().equalsIgnoreCase(childNode.getID()) )
				{
					return;
				}
			}
			nodesByCurPath.add(childNode);
		}

		// Needed to register a new list; re-putting an existing list is harmless.
		nodesByPath.put(sPath, nodesByCurPath);
	}

	/**
	 * Tests the suffix of the whole path, not just its last piece. "Resource Types" does not end
	 * with "Resource", so the two checks do not overlap.
	 */
	private static String getDirType(String sDir)
	{
		if (sDir.endsWith("Snapshots"))
		{
			return "VM_SNAPSHOT_DIR_TYPE";
		}
		else if (sDir.endsWith("Virtual Machines"))
		{
			return "VM_DIR_TYPE";
		}
		else if (sDir.endsWith("Virtual Hard Disks"))
		{
			return "VIRTUAL_HARD_DISK_DIR_TYPE";
		}
		else if (sDir.endsWith("Resource"))
		{
			return "VM_RESOURCE_TYPE";
		}
		else if (sDir.endsWith("Resource Types"))
		{
			return "RESOURCE_TYPES_TYPE";
		}
		else
		{
			return "";
		}
	}

	public void addVMNode(MSVMManager$VMNode vmNode)
	{
		MSVMManager$Node serverNode = getServerNode();
		String serverParentNode = "Microsoft Windows Virtualization";

		// The root key maps to the server node; addNode's duplicate check keeps it to one entry
		// across calls.
		addNode(serverParentNode, serverNode);

		String sVMName = vmNode.getName();

        if (debug)
        {
            String sMsg = DebugUtil.getTimestamp() + " [MSHyperVMgr.addVMNode]"
                    + " sServerName='" + serverNode.getName() + "'"
                    + " sVMName='" + sVMName + "'";
            System.out.println(sMsg);
        }

		// VMs whose name contains "Initial Store" or "Host Component" are dropped together with
		// their disk files, but the server node has already been added.
		if ( isDefaultConfigComponent(sVMName) )
		{
			return;
		}

		// A VM that belongs to a cluster group is not listed under the server, yet its disk files
		// are still registered under its own path.
		if ( !isClusterVM(vmNode) )
		// Only VMs outside a cluster group are added under the server node
    	{
			addNode(serverNode.getSelectionPath(), vmNode);
    	}

		// Add the virtual disk file nodes under the VM node
        String sParentNodePath = vmNode.getSelectionPath();

		// fileNodes holds only the .vhd or .vhdx entries accepted by VMNode.addVMDiskFile.
		for (Iterator itFileNode = vmNode.fileNodes.iterator(); itFileNode.hasNext();)
		{
			MSVMManager$Node fileNode = (MSVMManager$Node) itFileNode.next();

			addNode(sParentNodePath, fileNode);
		}
	}

	public static String getVMFromSelectedPath(String sCurPath)
	{
		String sComponnetID = "";
		// Returns "" unless the path has at least three backslash pieces and the third is a GUID
		// after trimming; only then is StringUtil.join applied with 3.
		String sPath[] = StringUtil.split( sCurPath, "\\" );

		//e.g. Microsoft Windows Virtualization\<server>\<VM ID>\Initial Store
		if ( sPath.length >= 3 && MSVMManager$VMNode.isValidID(sPath[2]) )
		{
			sComponnetID = StringUtil.join( sPath, "\\" , 3);
		}

		return sComponnetID;
	}

	public static boolean isVSSConfigXMLDir(String sSelectedPath)
	{
		return isVMDir(sSelectedPath);
	}

	/**
	 * getUploadType
	 * @sPath separator "\", "/"
	 * @return String Types like SERVER_TYPE, VM_TYPE, VM_DIR_TYPE, VM_SNAPSHOT_DIR_TYPE, VIRTUAL_HARD_DISK_DIR_TYPE, VM_RESOURCE_TYPE, RESOURCE_TYPES_TYPE
	 */
	public static String getUploadType(String sPath)
	{
		// Splits on backslash first and retries with "/" only when that yields at most one piece.
		String sResults[] = StringUtil.split(sPath, MSVMManager$Node.separator);

		String sType = "";

		if (sResults.length <= 1)
		{
			sResults = StringUtil.split(sPath, "/");

			if (sResults.length == -1)
			{
				return sType;
			}
		}

		// Example: "SRV" is SERVER_TYPE, "SRV\VM1" is VM_TYPE, and "SRV/VM1/Snapshots" is
		// VM_SNAPSHOT_DIR_TYPE; four or more pieces give "".
		switch (sResults.length)
		{
			case 1:
				if ("".equals(sResults[0]))
				{
					sType = "";
				}
				else
				{
					sType = "SERVER_TYPE";
				}

				break;
			case 2:
				sType = "VM_TYPE";
				break;
			case 3:
				sType = MSVMManager.getDirType(sPath);
				break;
			default:
				sType = "";
				break;
		}

		return sType;
	}

	public static boolean isVMDir(String sSelectedPath)
	{
	    // True only for a two-piece path.
	    return  "VM_TYPE".equals(getUploadType(sSelectedPath));
	}

	public boolean isClusterVM(MSVMManager$VMNode vmNode)
	{
		// A VM counts as clustered when the subclass finds a group for its id.
		MSClusterManager$ClusterGroup grp = getClusterGroup(vmNode.getID());
		return grp != null;
	}

	public int getClusterSharedVolumeStatus(String path)
	{
	    return getClusterSharedVolumeStatus(path, debug);
	}

	public static boolean isVirtualDiskFile(String sFilePath)
	{
	    return isVHDFile(sFilePath) || isSnapShotVHDFile(sFilePath);
	}

	public static boolean isVHDFile(String sFilePath)
	{
		// Case-insensitive. ".avhd" names do not match, because ".VHD" needs the dot right before
		// VHD. The argument must not be null.
		return sFilePath.toUpperCase().endsWith(".vhd".toUpperCase())  || sFilePath.toUpperCase().endsWith(".vhdx".toUpperCase());
	}

	public static boolean isSnapShotVHDFile(String sFilePath)
	{
		return sFilePath.toUpperCase().endsWith(".avhd".toUpperCase())  || sFilePath.toUpperCase().endsWith(".avhdx".toUpperCase());
	}

	public static boolean isDefaultConfigComponent(String sVMName)
	{
		// Matches anywhere in the trimmed name, ignoring case, so "My Initial Store copy" counts;
		// null or blank gives false.
		if (sVMName != null && !"".equals(sVMName.trim()))
		{
			sVMName = sVMName.trim();
			int iIndex1 = sVMName.toUpperCase().indexOf("Initial Store".toUpperCase());
			int iIndex2 = sVMName.toUpperCase().indexOf("Host Component".toUpperCase());

			if (iIndex1 > -1 || iIndex2 > -1)
			{
				return true;
			}
		}

		return false;
	}

	public static String getDisplayName(String sVersion)
	{
		// Returns "" when the version is not in supportedVersions.
		int idx = BackupSkipResult.indexOfVersion(supportedVersions, sVersion);

		if (idx != -1)
		{
			return supportedVersions[idx].getDisplayName();
		}
		else
		{
			return "";
		}
	}

	public static String getVersion(String sGUID)
	{
		// Looks the argument up by display name and returns "" when none matches.
		int idx = BackupSkipResult.indexOfDisplayName(supportedVersions, sGUID);

		if (idx != -1)
		{
			return supportedVersions[idx].getVersion();
		}
		else
		{
			return "";
		}
	}
}
