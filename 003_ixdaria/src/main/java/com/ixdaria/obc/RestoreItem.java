package com.ixdaria.obc;

/**
 * One file of an application restore: the path it was backed up under (server path) and the
 * local path it is restored to. The paths may hold a '*' wildcard that the restore replaces in
 * a copy for each matching file.
 */
public class RestoreItem
{
	private String serverPath;
	private String restorePath;

	public RestoreItem(String serverPath, String restorePath)
	{
		this.serverPath = serverPath;
		this.restorePath = restorePath;
	}

	/** The item compared by the restore: a plain entry is its own item. */
	public RestoreItem getItem()
	{
		return this;
	}

	public String getServerPath()
	{
		return serverPath;
	}

	public void setServerPath(String serverPath)
	{
		this.serverPath = serverPath;
	}

	public String getRestorePath()
	{
		return restorePath;
	}

	public void setRestorePath(String restorePath)
	{
		this.restorePath = restorePath;
	}
}
