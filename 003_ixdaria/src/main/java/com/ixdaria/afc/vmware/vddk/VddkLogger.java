package com.ixdaria.afc.vmware.vddk;

/**
 * Receives the log lines of the virtual disk library.
 */
public interface VddkLogger
{
	public void logInfo(String text);

	public void logError(String text);
}
