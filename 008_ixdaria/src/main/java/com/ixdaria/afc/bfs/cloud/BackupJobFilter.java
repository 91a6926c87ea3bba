package com.ixdaria.afc.bfs.cloud;

/**
 * Decides whether an index record belongs to the backup job a restore asked for.
 */
public interface BackupJobFilter
{
	/**
	 * @param backupJob    the job the restore asked for
	 * @param backupSource the record's backup source code
	 * @param backupInJob  the job the record is listed in
	 * @param backupSet    the record's backup set
	 */
	boolean matches(String backupJob, byte backupSource, long backupInJob, String backupSet);
}
