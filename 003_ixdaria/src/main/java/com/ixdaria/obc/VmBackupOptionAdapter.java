/*
 * Adapts HyperVBackupManager to the MSVMManager backup option callbacks by forwarding each
 * callback to the manager. Interruption is read from the manager's cancelled state, component
 * selection is checked with the flag set to true, and a skipped VM is reported through
 * handleVolumeStatus.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MSVMManager;

class VmBackupOptionAdapter extends com.ixdaria.afc.microsoft.MSVMManager$BackupOption {
	private final HyperVBackupManager hyperVManager;

	VmBackupOptionAdapter(HyperVBackupManager hyperVManager) {
		this.hyperVManager = hyperVManager;
	}

	public boolean isInterrupted() {
		return HyperVBackupManager.isCancelled(hyperVManager);
	}

	public boolean isComponentSelected(String id, String fullPath) {
		return hyperVManager.checkBackupAllowed(id, fullPath, true);
	}

	public void addRestorePath(String restoreId, String fileId, String absPathDir) {
		hyperVManager.addRestorePath(restoreId, fileId, absPathDir);
	}

	public void addBackupPath(String computerName, String id, String title) {
		hyperVManager.addBackupPath(computerName, id, title);
	}

	public void skipBackupVM(String id, String componentName, String filename, boolean isSeedingOff, int code) {
		hyperVManager.handleVolumeStatus(id, componentName, filename, isSeedingOff, code);
	}
}
