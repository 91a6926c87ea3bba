/*
 * Adds to the restore logger the two decisions made for each record: whether its backup job
 * matches and whether it is selected.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.BackupJobFilter;

public abstract interface RestoreItemFilter extends RestoreLogger
{
	public abstract boolean matchesBackupJob(RestoreFileRecord fileRecord, BackupJobFilter backupJobFilter);

	public abstract boolean isSelected(RestoreFileRecord fileRecord);
}
