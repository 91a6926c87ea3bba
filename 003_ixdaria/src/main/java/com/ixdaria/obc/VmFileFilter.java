/*
 * Answers the superclass's isSkippedDrive query for a remote Hyper-V backup; outside cluster
 * backups it defers to the superclass rule. For a cluster backup, it combines path selection with
 * the manager's active and non-active cluster groups, and it warns VM_NOT_EXIST through the backup
 * set event for a selected VM in neither kind of group. Default configuration components also
 * depend on the scheduler and on whether this host is the current server.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSClusterManager$ClusterGroup;
import com.ixdaria.afc.microsoft.MSVMManager;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.util.Iterator;

public class VmFileFilter extends com.ixdaria.obc.core.bset.file.BackupSetChangeFile {
	private HyperVBackupManager hyperVManager;
	/**
	 * Creates a new instance of VmFileFilter
	 */
	public VmFileFilter(AppConfig appCfg, BackupSet bset, com.ixdaria.obc.core.bset.file.RemoteBdb rmtBdbSource, BackupSetEvent event, MsVmFileRpcClasses rpcGenerator, HyperVBackupManager hyperVManager) {
		super(appCfg, bset, rmtBdbSource, event, true, rpcGenerator);
		this.hyperVManager = hyperVManager;
	}

	public boolean isSkippedDrive(BackupFile fileEntry) {
		if (hyperVManager.isClusterBackup()) {
			// Prefixes the entry's full path with the Microsoft Windows Virtualization root and
			// the separator, giving the id used for the selection and component checks.
			String id = new StringBuffer("Microsoft Windows Virtualization").append(File.separator).append(fileEntry.getFullPath()).toString();

			String backupPath = null;

			if (MSVMManager.isDefaultConfigComponent(id)) {
				// An Initial Store component returns true when the scheduler is enabled and this
				// host is not the current server. Other default components return true only when
				// their bracketed name is a cluster node.
				if (id.indexOf("Initial Store") > -1 && BackupSetCmd.schedulerEnabled && !isCurrentServer())
					return true;
				else {
					String name = hyperVManager.extractBracketed(id);
					if (hyperVManager.isClusterNode(name))
						return true;
				}
				return false;
			}

			boolean b = BackupSetHelper.isSelected(id);

			// Server and cluster entries return the selection result directly.
			if ("SERVER_TYPE".equals(fileEntry.getExtType()) || "CLUSTER_TYPE".equals(fileEntry.getExtType()))
				return b;
			else if ("VM_TYPE".equals(fileEntry.getExtType())) {
				if (b) {
					// The last backslash segment is taken as the group id. A selected VM entry
					// returns true even when the warning fires.
					backupPath = id.substring(id.lastIndexOf("\\") + 1);
					if (isRemovableType(backupPath) == null && !isClusterGroup(backupPath)) {
						String fn = fileEntry.getDisplayName();
						String vmName = "".equals(fn) ? fileEntry.getExMailId() : fn;
						String warn = res.getMessage("VM_NOT_EXIST", vmName);
						backupSetEvent.fireWarnEvent(warn);
					}
					return true;
				}
			} else {
				// Other entries return the selection result only for a four-part path whose third
				// part is Virtual Hard Disks and whose second part is not an active cluster group;
				// all other paths give false.
				String[] pathTokens = com.ixdaria.afc.util.StringUtil.split(fileEntry.getFullPath().trim(), "\\");
				if (pathTokens.length == 4 && "Virtual Hard Disks".equals(pathTokens[2]) && !isClusterGroup(pathTokens[1]))
					return b;
			}
			return false;
		}

		return super.isSkippedDrive(fileEntry);
	}

	/**
	 * Returns the non-active cluster group whose ID equals id ignoring case, or null; it is always
	 * null outside cluster backups.
	 */
	public MSClusterManager$ClusterGroup isRemovableType(String id) {
		if (hyperVManager.isClusterBackup()) {
			for (Iterator it = hyperVManager.getNonActiveClusterGroups().iterator(); it.hasNext();) {
				MSClusterManager$ClusterGroup cg = (MSClusterManager$ClusterGroup) it.next();
				if (id.equalsIgnoreCase(cg.getID()))
					return cg;
			}
		}
		return null;
	}

	/**
	 * Returns true only in a cluster backup when an active group's ID equals id, ignoring case.
	 */
	public boolean isClusterGroup(String id) {
		if (hyperVManager.isClusterBackup()) {
			for (Iterator it = hyperVManager.getActiveClusterGroups().iterator(); it.hasNext();) {
				MSClusterManager$ClusterGroup cg = (MSClusterManager$ClusterGroup) it.next();
				if (id.equalsIgnoreCase(cg.getID()))
					return true;
			}
		}
		return false;
	}

	public boolean isCurrentServer() {
		// Compares the local host name, case-sensitively, with the first element of
		// BackupSetHelper.getCurrentServer(); a null array gives false.
		String server = Platform.getHostName();
		String[] cur_server = BackupSetHelper.getCurrentServer();
		if (cur_server == null)
			return false;

		else {
			return (server.equals(cur_server[0]));
		}
	}
}
