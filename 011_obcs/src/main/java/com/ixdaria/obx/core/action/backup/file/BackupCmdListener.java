package com.ixdaria.obx.core.action.backup.file;

/**
 * Listens to the files of a backup command while it uploads, and shows each one as the file
 * being backed up.
 */
public class BackupCmdListener
{
	private final BackupFileCmd<?, ?> cmd;

	public BackupCmdListener(BackupFileCmd<?, ?> cmd)
	{
		this.cmd = cmd;
	}

	public void fileUploaded(String path, long size)
	{
		cmd.backupSetEvent.fireSetCurrentFilenameEvent(path);
	}
}
