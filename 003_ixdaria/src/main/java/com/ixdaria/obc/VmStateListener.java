/*
 * Each of four event callbacks marks the HyperVBackupManager as cancelled and then calls
 * interrupt() on the manager's sleeper. The flag is set before the interrupt, so code that reacts
 * to the interrupt already sees the cancelled state, which VmBackupOptionAdapter.isInterrupted
 * also reads.
 */
package com.ixdaria.obc;

class VmStateListener extends com.ixdaria.afc.event.EventListenerAdapter {
	private final HyperVBackupManager hyperVManager;

	VmStateListener(HyperVBackupManager hyperVManager) {
		this.hyperVManager = hyperVManager;
	}

	public void onEvent8(com.ixdaria.afc.event.ObjectEvent evnt) {
		HyperVBackupManager.setCancelled(hyperVManager, true);
		HyperVBackupManager.getSleeper(hyperVManager).interrupt();
	}

	public void onEvent9(com.ixdaria.afc.event.ObjectEvent evnt) {
		HyperVBackupManager.setCancelled(hyperVManager, true);
		HyperVBackupManager.getSleeper(hyperVManager).interrupt();
	}

	public void onEvent10(com.ixdaria.afc.event.ObjectEvent evnt) {
		HyperVBackupManager.setCancelled(hyperVManager, true);
		HyperVBackupManager.getSleeper(hyperVManager).interrupt();
	}

	public void onEvent11(com.ixdaria.afc.event.ObjectEvent evnt) {
		HyperVBackupManager.setCancelled(hyperVManager, true);
		HyperVBackupManager.getSleeper(hyperVManager).interrupt();
	}
}
