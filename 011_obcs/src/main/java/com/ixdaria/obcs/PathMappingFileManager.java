package com.ixdaria.obcs;

import com.ixdaria.obx.core.backup.file.BackupFileManager;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;

/**
 * File manager of a set whose index keeps paths in a portable form ('/' separated): it maps them
 * to the paths of this computer and back.
 */
public class PathMappingFileManager extends BackupFileManager
{
	public PathMappingFileManager(BackupSet backupSet, AbstractDestination destination, long backupTime)
	{
		super(backupSet, destination, backupTime);
	}

	/** The local path of an index path (toLocal), or the index path of a local path. */
	public String getFullPath(String path, boolean toLocal)
	{
		return toLocal ? path.replace('/', File.separatorChar) : path.replace(File.separatorChar, '/');
	}
}
