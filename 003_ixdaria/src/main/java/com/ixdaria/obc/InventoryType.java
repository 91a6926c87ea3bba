/*
 * Inventory object kinds; fromOrdinal maps a short to a constant by declaration position. For
 * example, 4 gives ClusterComputeRes, so inserting or reordering constants changes every later
 * mapping.
 */
package com.ixdaria.obc;

/**
 * Types of inventory objects, looked up by ordinal.
 */
public enum InventoryType {
    Folder,
    File,
    DataCenter,
    HostSystem,
    ClusterComputeRes,
    ResourcePool,
    VirtualApp,
    DistributedVirtualSwitch,
    DistributedVirtualPortGroup,
    StoragePod,
    VirtualMachine,
    Datastore,
    Network,
    VCenterLicensing,
    VCenterServerSettings,
    VCenterCustomAttributes,
    VCenterMessageOfTheDay,
    VCenterRoles,
    VCenterScheduledTasks,
    VCenterHostProfiles,
    VmDrive,
    VirtualMachineVddk,
    FileHostProfile,
    FileVm,
    FileVmVddkDisk,
    FileVmVddkDelta;

    private static final InventoryType[] constants = copyValues();

    public static InventoryType[] copyValues() {
        return InventoryType.values().clone();
    }

    /**
     * Negative or too-large indices throw ArrayIndexOutOfBoundsException; valid values run from 0
     * to 25.
     */
    public static InventoryType fromOrdinal(short index) {
        return constants[index];
    }
}
