package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;

/**
 * Moves a directory to its new place in the local copy. A LocalCopyFinishTask of a path above it
 * waits for it.
 */
public class DirectoryMoveTask extends LocalMoveTask
{
	public DirectoryMoveTask(RequestGenerator taskParams, BackupFile3 directory, BackupOptions2 backupOptions, ChangeFileInputBackupSet localCopy,
		MAPIExMessageBackupManager mapiManager) throws FileTaskException
	{
		super(taskParams, directory, backupOptions, localCopy, mapiManager);
	}
}
