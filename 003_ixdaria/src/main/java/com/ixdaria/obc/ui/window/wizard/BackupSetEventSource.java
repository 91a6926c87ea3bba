package com.ixdaria.obc.ui.window.wizard;

import java.util.ArrayList;

import com.ixdaria.obc.BackupSet;

/**
 * Tells the wizard's listeners about the backup set it made.
 */
public class BackupSetEventSource
{
	private ArrayList listeners = new ArrayList();

	public void addListener(BackupSetListener l)
	{
		listeners.add(l);
	}

	public void fireBackupSetChanged(BackupSet set)
	{
		Object[] list = listeners.toArray();
		for (int i = 0; i < list.length; i++)
			((BackupSetListener) list[i]).onBackupSetChanged(set);
	}
}
