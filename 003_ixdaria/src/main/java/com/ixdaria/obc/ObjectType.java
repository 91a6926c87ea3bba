package com.ixdaria.obc;

/**
 * Type of a serialized inventory record. The ordinal is written into each record
 * (InventoryObject.serialize) and read back with {@link #fromOrdinal(int)}, so the order is fixed.
 */
public enum ObjectType
{
	DataCenter, ResourcePool, VirtualApp, ClusterComputeRes, Folder, HostSystem, VirtualMachine, Datastore, Network,
	DistributedVirtualSwitch, DistributedVirtualPortGroup, StoragePod, VCenterServerSettings, VCenterCustomAttributes,
	VCenterMessageOfTheDay, VCenterLicensing, VCenterRoles, VCenterScheduledTasks, VCenterHostProfiles, VmDrive, File,
	FileHostProfile, FileVm, FileVmVddkDisk, FileVmVddkDelta, VirtualMachineVddk;

	/** Returns the type with the given ordinal, or null when none has it. */
	public static ObjectType fromOrdinal(int ordinal)
	{
		ObjectType[] types = values();
		return ordinal >= 0 && ordinal < types.length ? types[ordinal] : null;
	}
}
