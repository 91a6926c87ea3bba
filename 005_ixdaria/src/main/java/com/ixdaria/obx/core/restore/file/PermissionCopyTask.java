package com.ixdaria.obx.core.restore.file;

/**
 * The step after a restore to another location that gives the restored items the permissions of
 * the originals at that destination.
 */
public class PermissionCopyTask
{
	private RestoreDestination destination;

	public RestoreDestination getDestination()
	{
		return destination;
	}

	public void setDestination(RestoreDestination destination)
	{
		this.destination = destination;
	}
}
