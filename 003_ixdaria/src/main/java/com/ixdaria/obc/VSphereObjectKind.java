package com.ixdaria.obc;

/**
 * Kinds of the vSphere inventory items shown in the VMware source and restore trees. The constant
 * name is the kind's text (callers compare {@code toString()} with stored type strings).
 */
public enum VSphereObjectKind
{
	RootServer, RootFolder, GeneralFolder, GeneralVmFolder, VmFolder, HostFolder, DatastoreFolder, NetworkFolder,
	SettingsFolder, DataCenter, Cluster, Host, ResourcePool, RootResourcePool, VApp, Vm, VmTemplate, VmHiddenFolder,
	VmHardDisk, VmFloppyDrive, Datastore, DatastoreCluster, DistributedSwitch, DistributedPortGroup, UplinkPortGroup,
	File, VddkVm, VddkVmHardDisk, VddkFile, VCenterServerSettings, VCenterCustomAttributes, VCenterMessageOfTheDay,
	VCenterLicensing, VCenterRoles, VCenterScheduledTasks, VCenterHostProfiles, SwitchNetwork
}
