package com.ixdaria.obc;

/**
 * Kind of a vCenter folder. The ordinal is serialized with the folder (VCenterFolder).
 */
public enum FolderType
{
	RootFolder, VmFolder, HostFolder, DatastoreFolder, NetworkFolder, SettingsFolder;

	/** Returns the kind with the given ordinal, or null when none has it. */
	public static FolderType fromOrdinal(int ordinal)
	{
		FolderType[] types = values();
		return ordinal >= 0 && ordinal < types.length ? types[ordinal] : null;
	}
}
