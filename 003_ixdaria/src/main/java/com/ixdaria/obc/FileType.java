package com.ixdaria.obc;

/**
 * The kind of a file that an inventory item stands for. Kept in backups by ordinal.
 */
public enum FileType
{
	VmConfigFile,
	VmHardDiskFile,
	VmFloppyFile,
	HostProfile;

	/**
	 * The constant of an ordinal read back; null for one out of range (as for a missing value).
	 */
	public static FileType fromOrdinal(int ordinal)
	{
		FileType[] all = values();
		return (ordinal >= 0 && ordinal < all.length) ? all[ordinal] : null;
	}
}
