package com.ixdaria.obc.core.bset.file;

import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;

/**
 * Sends the delete request for a backed-up directory. A FinishFileTask of a path above it waits
 * for it.
 */
public class DirectoryDeleteTask extends DeleteFileTask
{
	public DirectoryDeleteTask(RequestGenerator requestGenerator, BackupFile3 directory, BackupOptions2 backupOption) throws FileTaskException
	{
		super(requestGenerator, directory, backupOption);
	}
}
