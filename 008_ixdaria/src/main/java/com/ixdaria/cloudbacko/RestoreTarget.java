/*
 * A file entry extended with the file's content hash and size, built from a restore record and
 * passed to shouldRestore.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.obx.core.profile.FileEntry;

public class RestoreTarget extends FileEntry
{
	private String hash;

	private long size;

	RestoreTarget(String backupJob, String backupSet, byte backupSource, String hash, String filePath, long size)
	{
		super(backupJob, backupSet, backupSource, filePath);

		this.hash = hash;
		this.size = size;
	}
}
