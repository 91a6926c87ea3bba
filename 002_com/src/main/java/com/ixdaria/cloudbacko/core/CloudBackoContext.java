package com.ixdaria.cloudbacko.core;

/**
 * Application-wide switches of the services: whether backup-set schedulers run and whether the
 * licence is checked (system properties <code>cbs.scheduler.disabled</code>,
 * <code>cbs.license.check</code>; both on by default).
 */
public class CloudBackoContext
{
	public boolean isSchedulerEnabled()
	{
		return !Boolean.getBoolean("cbs.scheduler.disabled");
	}

	public boolean isLicenseCheckEnabled()
	{
		return !"false".equalsIgnoreCase(System.getProperty("cbs.license.check"));
	}
}
