/*
 * Answers the superclass's isSkippedDrive query for a local Hyper-V backup; outside cluster
 * backups it defers to the superclass rule. For a cluster backup, the answer combines the
 * selection state of the entry's Microsoft Windows Virtualization path with the manager's active
 * and non-active cluster groups. A selected VM that belongs to neither kind of group gets a
 * VM_NOT_EXIST warning through the local task's general event.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSClusterManager$ClusterGroup;
import com.ixdaria.afc.microsoft.MSVMManager;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.util.Iterator;

public class VirtualMachineFileFilter extends com.ixdaria.obc.core.bset.file.BackupSetChangeFileLocal {
	private HyperVBackupManager hyperVManager;
	private com.ixdaria.obc.core.bset.file.LocalBackupTask localBackupTask;

	/**
	 * Creates a new instance of VirtualMachineFileFilter
	 */
	public VirtualMachineFileFilter(AppConfig appCfg, BackupSet bset, com.ixdaria.obc.core.bset.file.LocalBackupBdb bdbSource, BackupSetEvent event, boolean bdbOnly, com.ixdaria.obc.core.bset.file.LocalBackupTask localBkpTask, HyperVBackupManager hyperVManager) {
		super(appCfg, bset, bdbSource, event, bdbOnly, true, localBkpTask);
		this.hyperVManager = hyperVManager;
		this.localBackupTask = localBkpTask;
	}

	public boolean isSkippedDrive(BackupFile fileEntry) {
		if (hyperVManager.isClusterBackup()) {
			// Prefixes the entry's full path with the Microsoft Windows Virtualization root and
			// the separator, giving the id used for the selection and component checks.
			String id = new StringBuffer("Microsoft Windows Virtualization").append(File.separator).append(fileEntry.getFullPath()).toString();

			String backupPath = null;

			// For default configuration components, the answer depends only on whether the
			// bracketed name is a cluster node.
			if (MSVMManager.isDefaultConfigComponent(id)) {
				String name = hyperVManager.extractBracketed(id);
				if (hyperVManager.isClusterNode(name))
					return true;
				return false;
			}

			boolean b = BackupSetHelper.isSelected(id);

			// Server and cluster entries return the selection result directly.
			if ("SERVER_TYPE".equals(fileEntry.getExtType()) || "CLUSTER_TYPE".equals(fileEntry.getExtType()))
				return b;
			else if ("VM_TYPE".equals(fileEntry.getExtType())) {
				if (b) {
					// The last backslash segment is taken as the group id. A selected VM entry
					// returns true even when the warning fires; an unselected one falls through to
					// false.
					backupPath = id.substring(id.lastIndexOf("\\") + 1);
					if (isRemovableType(backupPath) == null && !isClusterGroup(backupPath)) {
						String fn = fileEntry.getDisplayName();
						String vmName = "".equals(fn) ? fileEntry.getExMailId() : fn;
						String warn = res.getMessage("VM_NOT_EXIST", vmName);
						localBackupTask.generalEvent.fireWarnEvent(warn);
					}
					return true;
				}
			} else {
				// Other entries return the selection result only for a four-part path whose third
				// part is Virtual Hard Disks and whose second part is not an active cluster group,
				// for example a\g\Virtual Hard Disks\d.vhd. Every other path returns false.
				String[] pathTokens = com.ixdaria.afc.util.StringUtil.split(fileEntry.getFullPath().trim(), "\\");
				if (pathTokens.length == 4 && "Virtual Hard Disks".equals(pathTokens[2]) && !isClusterGroup(pathTokens[1]))
					return b;
			}
			return false;
		}

		return super.isSkippedDrive(fileEntry);
	}

	/**
	 * Returns the non-active cluster group whose ID equals id ignoring case, or null. It is always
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
	 * Returns true only in a cluster backup when an active cluster group's ID equals id, ignoring
	 * case.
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
}
