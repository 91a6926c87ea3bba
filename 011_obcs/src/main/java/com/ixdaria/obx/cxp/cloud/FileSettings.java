package com.ixdaria.obx.cxp.cloud;

import java.util.List;

/**
 * The application settings of a file backup set: its selected source paths.
 */
public class FileSettings
{
	private final BackupSet backupSet;

	public FileSettings(BackupSet backupSet)
	{
		this.backupSet = backupSet;
	}

	public List<String> getSelectedSourceList()
	{
		return backupSet.getSelectedSourceList();
	}
}
