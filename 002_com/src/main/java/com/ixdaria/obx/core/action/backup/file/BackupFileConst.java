package com.ixdaria.obx.core.action.backup.file;

/**
 * Texts of the file backup commands.
 */
public class BackupFileConst
{
	public static final String SUB_CMD_ERROR = "Sub-command failed";
}
