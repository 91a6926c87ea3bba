/*
 * Relays four event callbacks from a backup set event to MySqlBackup's static aborted flag. Each
 * callback sets the flag to true, so every later database in a running backup is skipped.
 */
package com.ixdaria.obc;

class MySqlBackupListener extends com.ixdaria.afc.event.EventListenerAdapter {
	private final MySqlBackup mySqlBackup;

	MySqlBackupListener(MySqlBackup mySqlBackup) {
		this.mySqlBackup = mySqlBackup;
	}

	public void onEvent8(com.ixdaria.afc.event.ObjectEvent evnt) {
		MySqlBackup.aborted = true;
	}

	public void onEvent9(com.ixdaria.afc.event.ObjectEvent evnt) {
		MySqlBackup.aborted = true;
	}

	public void onEvent10(com.ixdaria.afc.event.ObjectEvent evnt) {
		MySqlBackup.aborted = true;
	}

	public void onEvent11(com.ixdaria.afc.event.ObjectEvent evnt) {
		MySqlBackup.aborted = true;
	}
}
