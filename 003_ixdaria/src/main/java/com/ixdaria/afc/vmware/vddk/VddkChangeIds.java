package com.ixdaria.afc.vmware.vddk;

/**
 * Change ids of changed block tracking. A disk's changes are asked for since the change id kept
 * by the last backup; "*" asks for every allocated area (a full backup).
 */
public class VddkChangeIds
{
	public static final String ALL = "*";

	/**
	 * The id to query from: a missing or empty id is "*".
	 */
	public static String normalize(String changeId)
	{
		return changeId == null || changeId.trim().length() == 0 ? ALL : changeId.trim();
	}

	/**
	 * Whether a whole disk may stand in for its changes: only when every area is asked for anyway.
	 */
	public static boolean isFullDiskAllowed(String changeId)
	{
		return ALL.equals(changeId);
	}
}
