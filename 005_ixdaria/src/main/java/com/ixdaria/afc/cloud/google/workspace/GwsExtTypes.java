package com.ixdaria.afc.cloud.google.workspace;

/**
 * The kinds of Google Workspace entries in a backup's index, as stored in their extension type.
 */
public interface GwsExtTypes
{
	String USERS = "USERS";

	String SHARED_DRIVES = "SHARED_DRIVES";

	String SHARED_DRIVE = "SHARED_DRIVE";

	/** A shared drive, or the folder of all shared drives. */
	static boolean isSharedDriveType(String extType)
	{
		return SHARED_DRIVE.equals(extType) || SHARED_DRIVES.equals(extType);
	}
}
