package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;

/**
 * Updates the header of a directory in the local copy. A LocalCopyFinishTask of a path above it
 * waits for it.
 */
public class DirectoryUpdateTask extends UpdateHeaderLocalTask
{
	public DirectoryUpdateTask(RequestGenerator requestGen, BackupFile3 directory, BackupOptions2 backupOptions, ChangeFileInputBackupSet localCopy,
		MAPIExMessageBackupManager mapiManager) throws FileTaskException
	{
		super(requestGen, directory, backupOptions, localCopy, mapiManager);
	}
}
