package com.ixdaria.afc.vmware.vddk;

/**
 * A VM snapshot as the disk library reads it: the session, and the VM's disk access opened on
 * that snapshot.
 */
public class SnapshotInfo
{
	private final VddkSession session;
	private final VddkDisk disk;

	public SnapshotInfo(VddkSession session, VddkDisk disk)
	{
		this.session = session;
		this.disk = disk;
	}

	public VddkSession getSession()
	{
		return session;
	}

	public VddkDisk getDisk()
	{
		return disk;
	}
}
