package com.ixdaria.obcs;

import java.io.File;

/**
 * Settings of a Run Direct restore: the application folder (for the driver's files) and the
 * folder the VMs' files are restored to.
 */
public class RunDirectConfig
{
	private final File appHome;
	private final File restoreDir;

	public RunDirectConfig(File appHome, File restoreDir)
	{
		this.appHome = appHome;
		this.restoreDir = restoreDir;
	}

	public File getAppHome() { return appHome; }

	public File getRestoreDir() { return restoreDir; }
}
