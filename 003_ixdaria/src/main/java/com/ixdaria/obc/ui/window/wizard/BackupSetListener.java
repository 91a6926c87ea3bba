/*
 * Callback through which wizards hand a finished BackupSet to listeners.
 */
package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.obc.BackupSet;

import java.util.EventListener;

public interface BackupSetListener extends EventListener
{

	public void onBackupSetChanged(BackupSet option);
}
