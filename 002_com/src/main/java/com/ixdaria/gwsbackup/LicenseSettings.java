package com.ixdaria.gwsbackup;

/**
 * The licence of the software user that a backup command runs for, as the server granted it.
 */
public class LicenseSettings
{
	/** Settings of the backup workers that the licence sets (none are set here: the defaults). */
	private final java.util.Properties workerConfig = new java.util.Properties();

	public java.util.Properties getWorkerConfig()
	{
		return workerConfig;
	}
}
