package com.ixdaria.cloudbacko.ui;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

/** Backup-set checks of the client's set editor. */
public class BSetHandler
{
	/** Network (UNC) paths need no confirmation where the system mounts shares itself, i.e. on all but Windows. */
	public static boolean isUNCAccessReady(BackupSet backupSet)
	{
		return File.separatorChar != '\\';
	}

	/** Asks whether network paths may be backed up with the account the backup runs under. */
	public static boolean confirmUNCAccess(Component owner, Component panel)
	{
		return JOptionPane.showConfirmDialog(owner != null ? owner : panel, UiMessages.bundle.getMessage("BS_CONFIRM_UNC_ACCESS"), null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
