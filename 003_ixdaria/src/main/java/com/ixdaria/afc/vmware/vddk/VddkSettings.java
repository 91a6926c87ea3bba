package com.ixdaria.afc.vmware.vddk;

/**
 * Switches of the disk library's delta handling, read once from system properties
 * (com.ixdaria.afc.vmware.vddk.VddkSettings.NAME=true).
 */
public interface VddkSettings
{
	/** Deltas are generated in this process instead of through a registered reader. */
	boolean inProcess = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.vddk.VddkSettings.inProcess"));

	/** A restore applies deltas to a local copy instead of through a disk session. */
	boolean useLocalDelta = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.vddk.VddkSettings.useLocalDelta"));

	boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.vddk.VddkSettings.debug"));
}
