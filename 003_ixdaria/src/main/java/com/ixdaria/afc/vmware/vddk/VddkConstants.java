package com.ixdaria.afc.vmware.vddk;

/**
 * Switches of the virtual disk library.
 */
public interface VddkConstants
{
	/** Set by -Dcom.ixdaria.afc.vmware.vddk.enabled=true: the library is taken as ready at start. */
	boolean enabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.vddk.enabled"));

	int SECTOR_SIZE = VddkNative.SECTOR_SIZE;
}
