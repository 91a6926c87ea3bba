package com.ixdaria.cloudbacko.ui.backupsets;

/**
 * Names shared by the backup-set pages.
 */
public interface BackupSetConstants
{
	/** The explorer profile that lists SharePoint site collections. */
	String SITE_PROFILE = "SITE";
}
