package com.ixdaria.obx.core.profile;

/**
 * How a restore writes: whether it restores file permissions, skips files that exist, deletes
 * files that the backup does not hold, and verifies the checksums of in-file delta files.
 */
public class RestoreSettings
{
	private final String backupSetID;
	private final boolean restorePermission;
	private final boolean skipExisting;
	private final boolean deleteExtraFiles;
	private final boolean verifyChecksum;

	public RestoreSettings(String backupSetID, boolean restorePermission, boolean skipExisting, boolean deleteExtraFiles, boolean verifyChecksum)
	{
		this.backupSetID = backupSetID;
		this.restorePermission = restorePermission;
		this.skipExisting = skipExisting;
		this.deleteExtraFiles = deleteExtraFiles;
		this.verifyChecksum = verifyChecksum;
	}

	public String getBackupSetID() { return backupSetID; }
	public boolean isRestorePermission() { return restorePermission; }
	public boolean isSkipExisting() { return skipExisting; }
	public boolean isDeleteExtraFiles() { return deleteExtraFiles; }
	public boolean isVerifyChecksum() { return verifyChecksum; }
}
