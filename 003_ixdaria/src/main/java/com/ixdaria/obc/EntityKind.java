package com.ixdaria.obc;

/**
 * Kinds of managed entities as stored in a backed-up inventory (the name is the stored text).
 */
public enum EntityKind
{
	RootFolder, RootResourcePool, ResourcePool, Vm, VmTemplate, VmHiddenFolder, VddkVm
}
