package com.ixdaria.obx.core.restore.file;

/**
 * A request to restore a backup set's chosen files to a path: whether existing files are
 * overwritten, whether files kept by the retention policy are restored too, and the restore's
 * "rho" option as the page passes it on.
 */
public class FileRestoreRequest extends RawRestoreRequest
{
	private final boolean allowOverwrite;

	private final boolean restoreFileWithRetentionPolicy;

	private final String rho;

	public FileRestoreRequest(boolean restoreAll, String backupSetId, String destinationPath, boolean allowOverwrite, boolean restoreFileWithRetentionPolicy, String rho)
	{
		super(restoreAll, backupSetId, destinationPath);
		this.allowOverwrite = allowOverwrite;
		this.restoreFileWithRetentionPolicy = restoreFileWithRetentionPolicy;
		this.rho = rho;
	}

	public boolean isAllowOverwrite()
	{
		return allowOverwrite;
	}

	public boolean isRestoreFileWithRetentionPolicy()
	{
		return restoreFileWithRetentionPolicy;
	}

	public String getRho()
	{
		return rho;
	}
}
