/*
 * Runs Hyper-V backup and restore on top of an MSHyperVMgr obtained for the set's Hyper-V type.
 * One constructor binds a backup set and its event channel; the other binds a restore set and its
 * logger. For a backup, startBackup runs the shadow copy with this object's option adapter while
 * the state listener is registered. The public methods addBackupPath, checkBackupAllowed and
 * handleVolumeStatus turn file paths, component paths and volume statuses into BackupFile3
 * entries, quota decisions and pending-VM records, and pollReadyVms then waits on cluster shared
 * volume status. For a restore, startRestore and addRestorePath fill a list of RestorePath
 * mappings, and the cluster methods pass straight through to the manager.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.microsoft.MSClusterManager$ClusterGroup;
import com.ixdaria.afc.microsoft.MSClusterManager$ClusterGroupResource;
import com.ixdaria.afc.microsoft.MSClusterManager$MSCluster;
import com.ixdaria.afc.microsoft.MSHyperVMgr;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.MSVMExpt.FailLoadNativeDll;
import com.ixdaria.afc.microsoft.MSVMExpt.hyperVNotInstalled;
import com.ixdaria.afc.microsoft.MSVMManager;
import com.ixdaria.afc.microsoft.MSVMManager$BackupOption;
import com.ixdaria.afc.microsoft.MSVMManager$Node;
import com.ixdaria.afc.microsoft.MSVMManager$ServerNode;
import com.ixdaria.afc.microsoft.MSVMManager$VMFileNode;
import com.ixdaria.afc.microsoft.MSVMManager$VMNode;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.ani.util.NativeFile;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <b>HyperVBackupManager</b> is responsible for manages backup Hyper-V.
 * 
 */
public class HyperVBackupManager {

	private static final ObcRes resources = AppConfig.getObcRes();

	/**
	 * Registered on backupSetEvent only while startBackup, listFiles or pollReadyVms is running,
	 * and removed in a finally block so a failure cannot leave it attached.
	 */
	private BackupSetListener listener;
	/**
	 * Reset to false at the start of startBackup, listFiles and startRestore. collectReadyVms
	 * reads it to stop waiting, and the static setCancelled accessor writes it.
	 */
	private boolean cancelled;
	private BackupSet backupSet;
	private RestoreSet restoreSet;
	private BackupSetEvent backupSetEvent;
	private MSHyperVMgr hyperVMgr;
	/**
	 * Restore-side logger; addRestorePath reports component-name failures through it, so it must
	 * be set for restores.
	 */
	private RestoreContext restoreLogger;

	/**
	 * Filled by addBackupPath and scanned by isDuplicateFile. listFiles clears it and returns this
	 * same list, so a later listFiles call empties any list returned earlier.
	 */
	private ArrayList fileList;
	/**
	 * Filled by addRestorePath and returned by startRestore as the same instance, which is cleared
	 * on the next startRestore.
	 */
	private ArrayList restorePaths;

	/**
	 * Cached by startRestore and rebuilt only when the server ID changes; addRestorePath
	 * dereferences it, so startRestore must run first.
	 */
	private MSVMManager$Node serverNode;

	private SleepTimer sleeper;
	/**
	 * Number of VMs still allowed by checkBackupAllowed. It is set by setQuota, decremented per
	 * accepted VM, and incremented per new pending component in handleVolumeStatus. For example,
	 * with quota 2 the third VM is skipped.
	 */
	private int vmQuota;
	/**
	 * Maps a full component path to a list of instance names; an entry stays here until
	 * collectReadyVms releases it or a status-4 callback removes it.
	 */
	private HashMap pendingVms;
	private ArrayList selectedPaths;
	private ArrayList skippedVms;
	/**
	 * Status from the most recent handleVolumeStatus call; collectReadyVms treats 0 as "release
	 * every pending VM at once".
	 */
	private int lastStatus;
	private MSVMManager$BackupOption backupOption;

	/**
	 * Backup-side constructor. Because handleException always throws, a failure to get the manager
	 * ends construction with a translated MSVMExpt instead of leaving hyperVMgr null.
	 */
	public HyperVBackupManager(BackupSet backupSet, BackupSetEvent backupSetEvent) throws MSVMExpt {
		listener = new VmStateListener(this);
		cancelled = false;
		this.backupSet = null;
		restoreSet = null;
		hyperVMgr = null;
		fileList = new ArrayList();
		restorePaths = new ArrayList();
		serverNode = null;

		sleeper = new SleepTimer();
		vmQuota = 0;
		pendingVms = new HashMap();
		selectedPaths = new ArrayList();
		skippedVms = new ArrayList();
		lastStatus = 0;
		backupOption = new VmBackupOptionAdapter(this);
		this.backupSet = backupSet;
		this.backupSetEvent = backupSetEvent;
		try {
			hyperVMgr = MSHyperVMgr.getInstance(backupSetEvent, backupSet.getHyperVType());
		}
		catch (MSVMExpt ex) {
			handleException(ex);
		}
	}

	/**
	 * Restore-side constructor; it mirrors the backup one, but takes the Hyper-V type from the
	 * restore set and passes the restore logger to the manager.
	 */
	public HyperVBackupManager(RestoreSet restoreSet, RestoreContext restoreLogger) throws MSVMExpt {
		listener = new VmStateListener(this);
		cancelled = false;
		backupSet = null;
		this.restoreSet = null;
		hyperVMgr = null;
		this.restoreLogger = null;
		fileList = new ArrayList();
		restorePaths = new ArrayList();
		serverNode = null;

		sleeper = new SleepTimer();
		vmQuota = 0;
		pendingVms = new HashMap();
		selectedPaths = new ArrayList();
		skippedVms = new ArrayList();
		lastStatus = 0;
		backupOption = new VmBackupOptionAdapter(this);
		this.restoreSet = restoreSet;
		this.restoreLogger = restoreLogger;
		try {
			hyperVMgr = MSHyperVMgr.getInstance(restoreLogger, restoreSet.getHyperVType());
		}
		catch (MSVMExpt ex) {
			handleException(ex);
		}
	}

	/**
	 * Copies the selection so the caller's list can change afterwards. The listener is attached
	 * only for the duration of the shadow copy, and any MSVMExpt is translated through
	 * handleException.
	 */
	public synchronized void startBackup(ArrayList selectedPaths) throws MSVMExpt {
		pendingVms.clear();
		this.selectedPaths = new ArrayList(selectedPaths);
		cancelled = false;
		backupSetEvent.addListener(listener);
		try {
			hyperVMgr.startShadowCopy(backupOption);
		}
		catch (MSVMExpt ex) {
			handleException(ex);
		}
		finally {
			backupSetEvent.removeListener(listener);
		}
	}

	/**
	 * Ends the shadow copy started by startBackup; isError is passed through to the manager
	 * unchanged.
	 */
	public synchronized void endBackup(boolean isError) throws IOException {
		hyperVMgr.endShadowCopy(isError);
	}

	/**
	 * The result is whatever the manager's getFileList call leaves in fileList, and it is not
	 * copied. Exceptions propagate, but the listener is still removed.
	 */
	public synchronized Collection listFiles(String parentVMName) throws IOException {
		cancelled = false;
		fileList.clear();
		backupSetEvent.addListener(listener);
		try {
			hyperVMgr.getFileList(parentVMName, backupOption);
		}
		finally {
			backupSetEvent.removeListener(listener);
		}
		return fileList;
	}

	private boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Returns true when the module-prefixed component path is included in the selection, or has an
	 * included parent, under the set's filters. When fullCheck is set and the last path segment is
	 * a valid VM ID, each acceptance uses one unit of vmQuota. At quota 0 it logs a warning,
	 * records the instance name in skippedVms and refuses. It always refuses during a restore,
	 * since backupSet is null then.
	 */
	public boolean checkBackupAllowed(String sComponentPath, String sFilePath, boolean fullCheck) {
		String sFullComponentPath = buildComponentPath(sComponentPath, true);
		if (backupSet != null) {
			boolean allowBackup = backupSet.isIncluded(sFullComponentPath, selectedPaths, backupSet.getFilters(),
					new ArrayList(), true);
			boolean forceBackup = backupSet.isParentIncluded(sFullComponentPath, selectedPaths,
					backupSet.getFilters(), new ArrayList(), true);
			if (allowBackup || forceBackup) {
				if (fullCheck && MSVMManager$VMNode.isValidID(FileUtil.getName(sFullComponentPath))) {
					String sInstanceName = FileUtil.getName(sFilePath);
					if (vmQuota <= 0) {
						String sReason = resources.getMessage("VM_QUOTA_EXCEEDED");
						String sMsg = new StringBuffer().append(resources.getMessage("SKIP_BACKUP_VM", sInstanceName))
								.append(" ").append(resources.getMessage("REASON")).append(" = \"").append(sReason)
								.append("\"").toString();
						backupSetEvent.fireLogWarnEvent(sMsg);
						skippedVms.add(sInstanceName);
						return false;
					}
					else {
						vmQuota--;
						return true;
					}
				}
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Reuses the cached server node when the ID matches. A file name the manager treats as a
	 * default config component is first reduced by getDefaultComponent to "Host Component" or
	 * "Initial Store".
	 */
	public synchronized Collection startRestore(String sServerID, String sFilePath, String sComponentPath,
			String sFileName) throws MSVMExpt {
		restorePaths.clear();
		if (serverNode == null || !serverNode.getID().equals(sServerID)) {
			serverNode = new MSVMManager$ServerNode(sServerID);
		}
		cancelled = false;
		try {
			if (MSHyperVMgr.isDefaultConfigComponent(sFileName)) {
				sFileName = getDefaultComponent(sFileName);
			}
			hyperVMgr.startRestore(sFilePath, sComponentPath, sFileName, backupOption);
		}
		catch (MSVMExpt ex) {
			handleException(ex);
		}
		return restorePaths;
	}

	/**
	 * Keeps only the last segment of sComponentPath and prefixes it with the current server ID,
	 * plus the module folder when the flag is set. For example, with server HOST1, "a\b\VM1" and
	 * true, the result is "Microsoft Windows Virtualization\HOST1\VM1".
	 */
	public String buildComponentPath(String sComponentPath, boolean sMoudulePath) {
		String sServerID = getServerNode().getID();
		String sComponent = sComponentPath.substring(sComponentPath.lastIndexOf(File.separator) + 1);
		return new StringBuffer()
				.append(sMoudulePath ? new StringBuffer()
						.append("Microsoft Windows Virtualization").append(File.separator).toString() : "")
				.append(sServerID).append(File.separator).append(sComponent).toString();
	}

	/**
	 * Builds the BackupFile3 record for one native file. The object type is 0 for a directory and
	 * 2 otherwise, the target type is always 1, the canonical target path is set empty, and the
	 * cluster group name is stored as the module.
	 */
	protected BackupFile3 convertToBackupFile(NativeFile file, String sPath, String sComponent, String sFlags,
			String sFileSystemObjectTargetPath, String sClusterGroupName) {
		String sMetaType = file.isDirectory() ? "" : "";
		BackupLogger.log("convertFileToBackupFile sType ", sMetaType);
		long lFileTime = file.lastModified();
		long lMs100NanoSeconds = file.length();
		String sPermissions = file.getFilePermission();
		long lFileSize = file.length();
		int iFileSystemObjectType = file.isDirectory() ? 0 : 2;
		int iFileSystemObjectTargetType = 1;
		BackupFile3 bf = new BackupFile3(sMetaType, "", sPath, Long.toString(lFileTime), -1L, "", false, "",
				lMs100NanoSeconds, lMs100NanoSeconds, "", -1, -1, "", sComponent, "", "", "", "", "", sPermissions,
				sFlags, Long.toString(lFileSize), "", sClusterGroupName, file.getAbsolutePath());
		bf.setFileSystemObjectType((byte) iFileSystemObjectType);
		bf.setFileSystemObjectTargetPath(sFileSystemObjectTargetPath);
		bf.setFileSystemObjectTargetCanonicalPath("");
		bf.setFileSystemObjectTargetType((byte) iFileSystemObjectTargetType);
		BackupLogger.log("convertFileToBackupFile ", bf.toString());
		return bf;
	}

	/**
	 * Maps one shadow-copy file to its stored path under the server's component folder and appends
	 * it to fileList. The first matching rule wins: InitialStore.xml; anything below "Virtual Hard
	 * Disks"; any other virtual disk file (both disk cases only for selected VMs); then the last
	 * "Resource Types", "Snapshots" or "Virtual Machines" segment. Otherwise it uses the volume
	 * path with ':' turned into '_', so "D:\x\a.xml" is stored as "HOST1\comp\D_\x\a.xml".
	 */
	public void addBackupPath(String sComponentPath, String sComponent, String sFilePath) {
		NativeFile file = FileUtil.getFile(sFilePath, true);
		String sFullComponentPath = getComponentPath(sComponentPath);
		String sFullComponent = getComponentPath(sComponent);
		if (MSVMManager.debug) {
			System.out.println(new StringBuffer().append("addBackupPath sComponentPath= ").append(sFullComponentPath)
					.append(";").append(" sFilePath= ").append(sFilePath).toString());
		}
		String sModuleName;
		String sHost = FileUtil.getName(sFullComponentPath);
		// The cluster group named after the host becomes the file's module name; a host outside
		// any cluster group gets an empty module.
		MSClusterManager$ClusterGroup clusterGroup = getClusterGroup(sHost);
		if (clusterGroup == null) {
			sModuleName = "";
		}
		else {
			sModuleName = clusterGroup.getName();
		}
		String sFlags = "";
		// A trailing separator is dropped so the FileUtil.getName calls and the suffix test below
		// see the last name instead of an empty one.
		if (sFilePath.endsWith(File.separator)) {
			sFilePath = sFilePath.substring(0, sFilePath.length() - 1);
		}
		// Default config components are stored under the resolved component name, for example
		// "HOST1\Host Component" or, for a cluster backup, "HOST1\Initial Store (NODE1)". If the
		// name cannot be resolved, an error is logged and the file is skipped.
		if (MSVMManager.isDefaultConfigComponent(sFullComponent)) {
			try {
				String reqComponent = getComponentName(sFullComponentPath);
				sFullComponentPath = getComponentPath(reqComponent);
			}
			catch (Exception ex) {
				backupSetEvent.fireLogErrorEvent(ex.getMessage());
				return;
			}
		}
		String sPath;
		if (sFilePath.endsWith("InitialStore.xml")) {
			sPath = "InitialStore.xml";
		}
		else if (sFilePath.indexOf("Virtual Hard Disks") != -1) {
			String instanceName = MSVMManager$VMFileNode.getSelectionPath(FileUtil.getName(sFilePath));
			String vmName = new StringBuffer().append("Microsoft Windows Virtualization").append(File.separator)
					.append(sFullComponentPath).append(File.separator).append(instanceName).toString();
			// The VM path is rebuilt from the disk's selection path, and a disk of an unselected
			// VM is not added.
			if (backupSet.isSelectedVm(vmName)) {
				sPath = sFilePath.substring(sFilePath.indexOf("Virtual Hard Disks"));
			}
			else {
				return;
			}
		}
		else if (MSVMManager.isVirtualDiskFile(sFilePath)) {
			String instanceName = MSVMManager$VMFileNode.getSelectionPath(FileUtil.getName(sFilePath));
			String vmName = new StringBuffer().append("Microsoft Windows Virtualization").append(File.separator)
					.append(sFullComponentPath).append(File.separator).append(instanceName).toString();
			if (backupSet.isSelectedVm(vmName)) {
				sPath = new StringBuffer().append("Virtual Hard Disks").append(File.separator)
						.append(FileUtil.getName(sFilePath)).toString();
			}
			else {
				return;
			}
		}
		else if (sFilePath.indexOf("Resource Types") != -1) {
			sPath = sFilePath.substring(sFilePath.lastIndexOf("Resource Types"));
		}
		else if (sFilePath.indexOf("Snapshots") != -1) {
			sPath = sFilePath.substring(sFilePath.lastIndexOf("Snapshots"));
		}
		else if (sFilePath.indexOf("Virtual Machines") != -1) {
			sPath = sFilePath.substring(sFilePath.lastIndexOf("Virtual Machines"));
		}
		else {
			sPath = hyperVMgr.ShadowPathToVolume(sFilePath).replace(":", "_");
		}
		// The target path is always the live-volume path of the file, whichever branch picked the
		// stored path.
		String sFileSystemObjectTargetPath = hyperVMgr.ShadowPathToVolume(sFilePath);
		sPath = new StringBuffer().append(sFullComponentPath).append(File.separator).append(sPath).toString();
		BackupFile3 bf = convertToBackupFile(file, sPath, sFullComponent, sFlags, sFileSystemObjectTargetPath,
				sModuleName);
		fileList.add(bf);
	}

	/**
	 * Maps one backed-up item to a RestorePath of upload path and local path. The component path
	 * is first re-rooted under the cached server ID, so startRestore must have set serverNode.
	 * InitialStore.xml is resolved like a default component. Other files keep the first
	 * "Snapshots", "Virtual Machines" or "Virtual Hard Disks" segment, in that order, and a bare
	 * disk file goes under "Virtual Hard Disks". The wildcard name "*" yields a folder-level
	 * mapping flagged false.
	 */
	public void addRestorePath(String sComponentPath, String sFileName, String sFilePath) {
		String sPath;
		String sUploadPath;
		if (MSVMManager.debug) {
			System.out.println(new StringBuffer().append("[MSVNBackupMgr] addRestorePath sComponentPath= ").append(
					sComponentPath).append(";").append(" sFileName= ").append(sFileName).append(";").append(
					" sFilePath= ").append(sFilePath).toString());
		}
		sComponentPath = joinPath(serverNode.getID(), sComponentPath);
		if (MSVMManager.debug) {
			System.out.println(new StringBuffer().append("[MSVNBackupMgr] addRestorePath return sComponentPath= ")
					.append(sComponentPath).append(";").append(" sFileName= ").append(sFileName).append(";").append(
							" sFilePath= ").append(sFilePath).toString());
		}

		if (sFileName.equals("InitialStore.xml")) {
			try {
				String component = getComponentName(sComponentPath);
				component = joinPath(serverNode.getID(), component);
				sUploadPath = new StringBuffer().append(component).append(File.separator).append(sFileName).toString();
			}
			catch (Exception ex) {
				restoreLogger.logError(ex.getMessage());
				return;
			}
			// The local target adds the file name with one separator, whether or not sFilePath
			// already ends in one.
			if (sFilePath.endsWith(File.separator)) {
				sPath = new StringBuffer().append(sFilePath).append(sFileName).toString();
			}
			else {
				sPath = new StringBuffer().append(sFilePath).append(File.separator).append(sFileName).toString();
			}
			RestorePath rs = new RestorePath(sUploadPath, sPath, true);
			restorePaths.add(rs);
			return;
		}
		String sSubPath;
		if (sFilePath.indexOf("Snapshots") != -1) {
			sSubPath = sFilePath.substring(sFilePath.indexOf("Snapshots"));
		}
		else if (sFilePath.indexOf("Virtual Machines") != -1) {
			sSubPath = sFilePath.substring(sFilePath.indexOf("Virtual Machines"));
		}
		else if (sFilePath.indexOf("Virtual Hard Disks") != -1) {
			sSubPath = sFilePath.substring(sFilePath.indexOf("Virtual Hard Disks"));
		}
		else if (MSVMManager.isVirtualDiskFile(sFileName)) {
			sSubPath = new StringBuffer().append("Virtual Hard Disks").append(File.separator).append(
					FileUtil.getName(sFilePath)).toString();
		}
		else if (sFilePath.indexOf("Resource Types") != -1) {
			sSubPath = sFilePath.substring(sFilePath.indexOf("Resource Types"));
		}
		else {
			sSubPath = sFilePath;
		}
		// Trimmed so joining sComponentPath, sSubPath and the name does not produce a doubled
		// separator.
		if (sSubPath.endsWith(File.separator)) {
			sSubPath = sSubPath.substring(0, sSubPath.length() - 1);
		}
		// Wildcard entries map the whole sub-path folder and keep sFilePath unchanged as the local
		// side.
		if ("*".equals(sFileName)) {
			sUploadPath = new StringBuffer().append(sComponentPath).append(File.separator).append(sSubPath)
					.toString();
			RestorePath rs = new RestorePath(sUploadPath, sFilePath, false);
			restorePaths.add(rs);
			return;
		}
		sUploadPath = new StringBuffer().append(sComponentPath).append(File.separator).append(sSubPath).append(
				File.separator).append(sFileName).toString();
		if (sFilePath.endsWith(File.separator)) {
			sPath = new StringBuffer().append(sFilePath).append(sFileName).toString();
		}
		else {
			sPath = new StringBuffer().append(sFilePath).append(File.separator).append(sFileName).toString();
		}
		if (MSVMManager.debug) {
			System.out.println(new StringBuffer().append("[MSVNBackupMgr] addRestorePath sUploadPath= ").append(
					sUploadPath).append(";").append(" sFilePath=").append(sPath).toString());
		}
		RestorePath rs = new RestorePath(sUploadPath, sPath, true);
		restorePaths.add(rs);
	}

	public HashMap getComponentList() {
		return hyperVMgr.getBackupComponentList();
	}

	/**
	 * Re-roots a component under the current server ID; only the last name of componentName
	 * survives, as in joinPath.
	 */
	public String getComponentPath(String componentName) {
		return joinPath(getServerNode().getID(), componentName);
	}

	/**
	 * Only the last name of the second argument is kept, so joinPath("HOST1", "x\y\Host
	 * Component") gives "HOST1\Host Component".
	 */
	public String joinPath(String sComponentPath, String sComponentName) {
		sComponentName = FileUtil.getName(sComponentName);
		return new StringBuffer().append(sComponentPath).append(File.separator).append(sComponentName).toString();
	}

	public void saveComponentXml(String fileName) throws IOException {
		hyperVMgr.saveComponentXML(fileName);
	}

	public void saveWriterXml(String fileName) throws IOException {
		hyperVMgr.saveWriterXML(fileName);
	}

	public ArrayList listItems(String CanonicalPath) throws MSVMExpt {
		return hyperVMgr.list(CanonicalPath);
	}

	public void endRestore() throws IOException {
		hyperVMgr.endRestore();
	}

	public void setQuota(int quota) {
		vmQuota = quota;
	}

	/**
	 * Factory that checks the installed Hyper-V edition against the set's type before
	 * constructing, and throws a version-mismatch MSVMExpt when they differ.
	 */
	public static HyperVBackupManager create(BackupSet backupSet, BackupSetEvent backupSetEvent)
			throws MSVMExpt {
		if (!isVersionMatch(backupSet.getHyperVType())) {
			throw new MSVMExpt(AppConfig.getObcRes().getMessage("BS_HYPER_V_VERSION_MISMATCH"));
		}
		return new HyperVBackupManager(backupSet, backupSetEvent);
	}

	/**
	 * Platform flags are tested in order, plain Hyper-V, then R2, then 2012, and the first one set
	 * wins. When none is set it throws hyperVNotInstalled.
	 */
	public static String getHyperVVersion() throws MSVMExpt.hyperVNotInstalled {
		if (Platform.isHyperV) {
			return "Microsoft Hyper-V Server";
		}
		else if (Platform.isHyperVR2) {
			return "Microsoft Hyper-V Server R2";
		}
		else if (Platform.isHyperV2012) {
			return "Microsoft Hyper-V Server 2012";
		}
		throw new MSVMExpt.hyperVNotInstalled(AppConfig.getObcRes().getMessage("BS_HYPER_V_NOT_FOUND"));
	}

	/**
	 * Always throws. A native-library failure is rethrown with a message naming the set's Hyper-V
	 * type, taken from whichever set is present; a not-installed error gets the standard not-found
	 * message; and anything else is rethrown as is.
	 */
	private void handleException(MSVMExpt e) throws MSVMExpt {
		if (e instanceof MSVMExpt.FailLoadNativeDll) {
			String sType = backupSet != null ? backupSet.getHyperVType() : restoreSet.getHyperVType();
			throw new MSVMExpt.FailLoadNativeDll(AppConfig.getObcRes().getMessage("BS_FAIL_RUN_32_BIT", sType));
		}
		else if (e instanceof MSVMExpt.hyperVNotInstalled) {
			throw new MSVMExpt.hyperVNotInstalled(AppConfig.getObcRes().getMessage("BS_HYPER_V_NOT_FOUND"));
		}
		else {
			throw e;
		}
	}

	public MSVMManager$Node getServerNode() {
		return hyperVMgr.getServerNode();
	}

	/** The node above every virtual machine of the set (named after the backup set). */
	public MSVMManager$Node getRootNode() {
		return hyperVMgr.getRootNode();
	}

	/** The names of the virtual machines the last snapshot holds. */
	public ArrayList getExistingVmNames() {
		ArrayList names = new ArrayList();
		for (Iterator it = getComponentList().values().iterator(); it.hasNext();) {
			names.add(((MSVMManager$Node) it.next()).getName());
		}
		return names;
	}

	/**
	 * The backup set takes precedence over the restore set; with neither present the answer is
	 * false.
	 */
	public boolean isClusterBackup() {
		if (backupSet != null) {
			return MSHyperVMgr.isClusterBackupSet(backupSet.getHyperVType());
		}
		else if (restoreSet != null) {
			return MSHyperVMgr.isClusterBackupSet(restoreSet.getHyperVType());
		}
		return false;
	}

	public Collection getClusterVmResources(String sClusterGroupName) {
		return hyperVMgr.getClusterVMResource(sClusterGroupName);
	}

	public MSClusterManager$ClusterGroup getClusterGroup(String sValueBuffer) {
		return hyperVMgr.getClusterGroup(sValueBuffer);
	}

	/**
	 * The cluster methods from here down delegate directly to hyperVMgr; the handle openCluster
	 * returns is what closeCluster takes.
	 */
	public long openCluster(String cluster, GeneralEvent globalEvents) {
		return hyperVMgr.openCluster(cluster, globalEvents);
	}

	public void closeCluster(long handle) {
		hyperVMgr.closeCluster(handle);
	}

	public long createVmClusterGroup(long sClusterHandle, String name, String CsvPath, GeneralEvent globalEvents) {
		return hyperVMgr.createVMClusterGroup(sClusterHandle, name, CsvPath, globalEvents);
	}

	public void closeClusterGroup(long hNewGroup, GeneralEvent globalEvents) {
		hyperVMgr.closeClusterGroup(hNewGroup, globalEvents);
	}

	public void setClusterGroupNodes(long hEnum, long index, String[] nodes, int cNodes) {
		hyperVMgr.setClusterGroupNode(hEnum, index, nodes, cNodes);
	}

	public void loadClusterGroup(long hGroup, MSClusterManager$ClusterGroup group) {
		hyperVMgr.loadClusterGroup(hGroup, group);
	}

	public void loadClusterGroupResource(long hNewGroup, long hNewResource,
			MSClusterManager$ClusterGroupResource resource) {
		hyperVMgr.loadClusterGroupResource(hNewGroup, hNewResource, resource);
	}

	public void destroyClusterGroup(long sClusterHandle, MSClusterManager$ClusterGroup group) {
		hyperVMgr.destroyClusterGroup(sClusterHandle, group);
	}

	public long createClusterGroupResource(long hNewGroup, long hNewResource, String sType, String name,
			GeneralEvent globalEvents) {
		return hyperVMgr.createClusterGroupResource(hNewGroup, hNewResource, sType, name, globalEvents);
	}

	public void closeClusterGroupResource(long hNewResource, GeneralEvent globalEvents) {
		hyperVMgr.closeClusterGroupResource(hNewResource, globalEvents);
	}

	public void setClusterGroupResourceProperties(long handle, byte[] propList, byte[] ptrProps) {
		hyperVMgr.setClusterGroupResourceProperties(handle, propList, ptrProps);
	}

	public void addClusterGroupResourceDependency(long handle, long index, String name) {
		hyperVMgr.addClusterGroupResourceDependency(handle, index, name);
	}

	public void setClusterGroupProperties(long sClusterHandle, byte[] propList, byte[] ptrProps) {
		hyperVMgr.setClusterGroupProperties(sClusterHandle, propList, ptrProps);
	}

	public void addClusterGroupResourceNode(long handle, long index, String name) {
		hyperVMgr.addClusterGroupResourceNode(handle, index, name);
	}

	public void removeClusterGroupResourceNode(long handle, long index, String name) {
		hyperVMgr.removeClusterGroupResourceNode(handle, index, name);
	}

	public void setClusterGroupResourceName(long hResource, String newResourceName) {
		hyperVMgr.setClusterGroupResourceName(hResource, newResourceName);
	}

	public void offlineClusterGroupResource(long hResource) {
		hyperVMgr.offlineClusterGroupResource(hResource);
	}

	public void onlineClusterGroupResource(long sClusterHandle) {
		hyperVMgr.onlineClusterGroupResource(sClusterHandle);
	}

	public long createClusterGroupResourceClusterDisk(long sClusterHandle, long hGroupResource, String hEvent,
			byte[] name, byte[] sType) {
		return hyperVMgr.createClusterGroupResourceClusterDisk(sClusterHandle, hGroupResource, hEvent, name, sType);
	}

	/**
	 * Records the status and re-keys the component path with the module prefix. On success, status
	 * 4 logs a skip and drops the component from pendingVms. Any other status adds the instance to
	 * that component's pending list, after also logging a CSV-in-use notice for status 1. A
	 * component new to pendingVms also raises vmQuota by one, so a VM deferred here does not use
	 * up quota. A failure logs a skip with the volume-GUID reason instead.
	 */
	public void handleVolumeStatus(String sComponentPath, String sVolume, String sInstanceName, boolean success, int status) {
		this.lastStatus = status;
		sComponentPath = buildComponentPath(sComponentPath, true);
		// Only the part of the volume after the last backslash is shown in messages;
		// "\\?\Volume{x}" becomes "Volume{x}".
		sVolume = sVolume.substring(sVolume.lastIndexOf("\\") + 1);
		if (success) {
			if (4 == status) {
				String msg = resources.getMessage("SKIP_BACKUP_VM", sVolume);
				backupSetEvent.fireLogInfoEvent(msg);
				if (pendingVms.containsKey(sComponentPath)) {
					pendingVms.remove(sComponentPath);
				}
			}
			else {
				if (1 == status) {
					String msg = resources.getMessage("MSVM_CSV_IN_USE", sInstanceName, sVolume);
					FileStatusEvent evt = new FileStatusEvent();
					evt.message = msg;
					evt.path = "";
					evt.status = -1;
					backupSetEvent.fireLogBackupEvent(evt);
					backupSetEvent.fireLogInfoEvent(msg);
				}
				ArrayList vms;
				if (pendingVms.containsKey(sComponentPath)) {
					vms = (ArrayList) pendingVms.get(sComponentPath);
					if (!vms.contains(sInstanceName)) {
						vms.add(sInstanceName);
					}
				}
				else {
					vms = new ArrayList();
					vms.add(sInstanceName);
					vmQuota++;
				}
				pendingVms.put(sComponentPath, vms);
			}
		}
		else {
			String vm, reason, msg;
			vm = sVolume;
			reason = new StringBuffer().append(
					resources.getMessage("GET_VOL_GUID_FAILED", sInstanceName)).toString();
			msg = new StringBuffer().append(resources.getMessage("SKIP_BACKUP_VM", vm)).append(" ").append(
					resources.getMessage(
					"REASON")).append(
					" = \"").append(reason).append("\"").toString();
			FileStatusEvent evt = new FileStatusEvent();
			evt.message = msg;
			evt.path = "";
			evt.status = -1;
			backupSetEvent.fireLogBackupEvent(evt);
			backupSetEvent.fireLogLocalInfoEvent(msg);
		}
	}

	/**
	 * Returns lowercase hex, two characters per digest byte. If the digest step throws, a 32-byte
	 * buffer starting as 0..31 has each character's high byte and then its low byte XORed into
	 * successive positions, wrapping after index 31. For "A" this gives buffer[0]=0x00 and
	 * buffer[1]=0x01^0x41=0x40, so the output starts "0040".
	 */
	public static String computeDigest(String src) {
		String digest = "";
		byte buffer[] = new byte[32];
		try {
			MessageDigest msgDigest = MessageDigest.getInstance(digest);
			msgDigest.update(src.getBytes("UTF-8"), 0, src.length());
			buffer = msgDigest.digest();
		}
		catch (Exception ex) {
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = (byte) i;
			}
			for (int index = -1, i = 0; i < src.length(); i++) {
				char ch = src.charAt(i);
				byte high = (byte) (ch >> 8);
				byte low = (byte) (ch & 0xFF);
				if (index == buffer.length - 1) {
					index = -1;
				}
				buffer[++index] ^= high;
				if (index == buffer.length - 1) {
					index = -1;
				}
				buffer[++index] ^= low;
			}
		}
		StringBuffer sb = new StringBuffer(buffer.length << 1);
		for (int i = 0; i < buffer.length; i++) {
			// toHexString of a negative byte gives eight characters, so -128 becomes "ffffff80"
			// and is cut to "80"; a single digit such as "5" is padded to "05".
			String hex = Integer.toHexString(buffer[i]);
			if (hex.length() < 2) {
				sb.append("0");
			}
			else if (hex.length() > 2) {
				hex = hex.substring(hex.length() - 2);
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Entries with the same target path as bf are passed over. Any other entry whose full path
	 * matches bf's, ignoring case, makes the file a duplicate.
	 */
	public boolean isDuplicateFile(BackupFile3 bf) {
		for (Iterator iter = fileList.iterator(); iter.hasNext();) {
			BackupFile3 backupFile = (BackupFile3) iter.next();
			if (backupFile.getFileSystemObjectTargetPath().equals(bf.getFileSystemObjectTargetPath())) {
				continue;
			}
			else if (backupFile.getFullPath().equalsIgnoreCase(bf.getFullPath())) {
				return true;
			}
		}
		return false;
	}

	public Collection getActiveClusterGroups() {
		return hyperVMgr.getActiveClusterGroup();
	}

	public Collection getNonActiveClusterGroups() {
		return hyperVMgr.getNonActiveClusterGroup();
	}

	public MSVMManager$Node convertClusterToNode(MSClusterManager$MSCluster msCluster) {
		return hyperVMgr.convertMSClusterToNode(msCluster);
	}

	/*
	 * @return false if all pending VM's are ready
	 */
	public boolean hasPendingVms() {
		return !pendingVms.isEmpty();
	}

	/**
	 * Starts waiting with a 5000 ms interval (60000 / 12) and the current time as the start of the
	 * timeout window, and keeps the listener attached throughout.
	 */
	public ArrayList pollReadyVms() {
		backupSetEvent.addListener(listener);
		try {
			return collectReadyVms(60000 / 12, System.currentTimeMillis());
		}
		finally {
			backupSetEvent.removeListener(listener);
		}
	}
	
	public static final long MAX_OFFLINE_TIMEOUT = 180 * 60 * 1000; // 3 hours

	/**
	 * Returns pending component paths that are ready and removes them from pendingVms. It returns
	 * an empty list at once when cancelled, when nothing is pending, or when more than
	 * MAX_OFFLINE_TIMEOUT has passed since startTime. With last status 0 everything is released
	 * and the call then sleeps 60 s. Otherwise each string in an entry's list is checked as a
	 * cluster shared volume, and status 1 or 4 holds that entry back.
	 */
	public ArrayList collectReadyVms(long sleepTime, long startTime) {
		Set vmsSets;
		Iterator itr;
		ArrayList readyVms;
		readyVms = new ArrayList();
		if (cancelled || pendingVms.isEmpty() || (System.currentTimeMillis() > startTime + MAX_OFFLINE_TIMEOUT)) {
			return readyVms;
		}
		if (getStatus() == 0) {
			vmsSets = pendingVms.entrySet();
			for (itr = vmsSets.iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				String sVmName = (String) entry.getKey();
				if (MSHyperVMgr.debug) {
					System.out.println(new StringBuffer().append("Pending Virtual Machine ").append(sVmName).toString());
				}
				readyVms.add(sVmName);
				itr.remove();
			}
			sleeper.sleep(60000L);
		}
		else {
			vmsSets = pendingVms.entrySet();
			for (itr = vmsSets.iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				String sVmName = (String) entry.getKey();
				if (MSHyperVMgr.debug) {
					System.out.println(new StringBuffer().append("Pending Virtual Machine ").append(sVmName).toString());
				}
				boolean volumeNotReady = false;
				ArrayList volumes = (ArrayList) entry.getValue();
				for (Iterator iterVol = volumes.iterator(); iterVol.hasNext();) {
					if (cancelled) {
						break;
					}
					String sVolume = (String) iterVol.next();
					int status = hyperVMgr.getClusterSharedVolumeStatus(sVolume);
					if (MSHyperVMgr.debug) {
						System.out.println(new StringBuffer().append("ClusterSharedVolume \"").append(sVolume).append(
								"\" Status =").append(status).toString());
					}
					if ((status == 1) || (status == 4)) {
						volumeNotReady = true;
						break;
					}
				}

				if (!volumeNotReady) {
					if (MSHyperVMgr.debug) {
						System.out.println(new StringBuffer().append("Virtual Machine \"").append(sVmName).append(
								"\" ready for backup").toString());
					}
					readyVms.add(sVmName);
				}
			}

			if (readyVms.isEmpty()) {
				// when no virtual machine is ready yet, wait and retry with a longer interval
				if (MSHyperVMgr.debug) {
					System.out.println(new StringBuffer().append("Wait for Volumes ready in ").append(sleepTime / 1000L)
							.append(" Sec").toString());
				}
				sleeper.sleep(sleepTime);
				// Each retry doubles the interval up to 60000 ms: 5, 10, 20, 40, 60, 60 s and so
				// on. The recursion ends on a ready entry, on cancellation or on the timeout check
				// above.
				return collectReadyVms(sleepTime * 2L <= 60000L ? sleepTime * 2L : 60000L, startTime);
			}
			for (Iterator iterVm = readyVms.iterator(); iterVm.hasNext();) {
				String sVmName = (String) iterVm.next();
				if (MSHyperVMgr.debug) {
					System.out.println(new StringBuffer().append("Remove \"").append(sVmName).append("\" from pending")
							.toString());
				}
				// Ready entries are removed only after the scan, so the entry set is not changed
				// while it is being iterated.
				pendingVms.remove(sVmName);
			}
		}
		return readyVms;
	}

	/**
	 * Throws when the path names neither config component type. For a cluster backup the local
	 * host name is appended in brackets, as in "Host Component (NODE1)", which extractBracketed
	 * can split back out.
	 */
	public String getComponentName(String componentPath) throws MSVMExpt {
		String componentType = getComponentType(componentPath);
		if ("".equals(componentType)) {
			throw new MSVMExpt(new StringBuffer().append(componentPath).append(" is not config Component path")
					.toString());
		}
		if (isClusterBackup()) {
			return new StringBuffer().append(componentType).append(" (").append(Platform.getHostName()).append(")")
					.toString();
		}
		return componentType;
	}

	/**
	 * An empty path falls back to the platform default: "Host Component" on Hyper-V 2012,
	 * otherwise "Initial Store". Any other path without either name gives an empty string.
	 */
	public String getComponentType(String sComponentPath) {
		if ("".equals(sComponentPath)) {
			return Platform.isHyperV2012 ? "Host Component" : "Initial Store";
		}
		else if (sComponentPath.indexOf("Host Component") > -1) {
			return "Host Component";
		}
		else if (sComponentPath.indexOf("Initial Store") > -1) {
			return "Initial Store";
		}
		else {
			return "";
		}
	}

	/**
	 * Anything not containing "Host Component" maps to "Initial Store", including names that
	 * contain neither.
	 */
	public String getDefaultComponent(String component) {
		if (component.indexOf("Host Component") > -1) {
			return "Host Component";
		}
		else {
			return "Initial Store";
		}
	}

	/**
	 * Uses the last "(" and the last ")", so "Host Component (NODE1)" gives "NODE1". If either one
	 * is missing, the result is empty.
	 */
	public String extractBracketed(String sComponent) {
		int start = sComponent.lastIndexOf("(");
		int end = sComponent.lastIndexOf(")");
		if (start != -1 && end != -1) {
			return sComponent.substring(start + 1, end);
		}
		else {
			return "";
		}
	}

	/**
	 * Compares against the manager's cluster node names, ignoring case.
	 */
	public boolean isClusterNode(String compoentName) {
		ArrayList clusterNodes = hyperVMgr.getClusterNodes();
		for (Iterator iter = clusterNodes.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			if (name.equalsIgnoreCase(compoentName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Failover-cluster set types match their base edition string; any other type must equal the
	 * installed edition exactly. Throws when no Hyper-V edition is detected.
	 */
	public static boolean isVersionMatch(String backupset) throws MSVMExpt.hyperVNotInstalled {
		String llSize = getHyperVVersion();
		if ("Microsoft Hyper-V Server R2 (Failover Cluster)".equals(backupset)) {
			return llSize.equals("Microsoft Hyper-V Server R2");
		}
		else if ("Microsoft Hyper-V Server 2012 (Failover Cluster)".equals(backupset)) {
			return llSize.equals("Microsoft Hyper-V Server 2012");
		}
		else {
			return llSize.equals(backupset);
		}
	}

	public ArrayList getSkippedVms() {
		return skippedVms;
	}

	public MSVMManager$Node getLocalVm(String name) {
		return hyperVMgr.getLocalVM(name);
	}

	public int getStatus() {
		return lastStatus;
	}

	/**
	 * These package-level static accessors let other classes in the package read and set the
	 * cancel flag and reach the sleeper.
	 */
	static boolean setCancelled(HyperVBackupManager manager, boolean cancelled) {
		manager.cancelled = cancelled;
		return cancelled;
	}

	static SleepTimer getSleeper(HyperVBackupManager manager) {
		return manager.sleeper;
	}

	static boolean isCancelled(HyperVBackupManager manager) {
		return manager.isCancelled();
	}
}
