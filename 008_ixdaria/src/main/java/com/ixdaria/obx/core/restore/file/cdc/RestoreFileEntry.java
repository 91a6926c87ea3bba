package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.obx.core.profile.FileEntry;

/** A backed-up file as the restore selection tests it: its backup job, backup set, source type and path. */
public class RestoreFileEntry extends FileEntry
{
	public RestoreFileEntry(String backupJob, String backupSet, byte backupSource, String filePath)
	{
		super(backupJob, backupSet, backupSource, filePath);
	}
}
