package com.ixdaria.afc.vmware.vddk;

import com.ixdaria.obc.VmDiskDrive;

/**
 * The restore of one disk of a VM (its datastore path) from a restored file: started on the
 * host's disk access of the VM, it gives the writer that the restored file is written through.
 */
public class VddkRestoreSession
{
	private final String host;
	private final String snapshotRef;
	private final String diskPath;
	private final String diskName;

	public VddkRestoreSession(String host, String snapshotRef, VmDiskDrive drive, String diskName)
	{
		this.host = host;
		this.snapshotRef = snapshotRef;
		this.diskPath = drive.getRefId();
		this.diskName = diskName;
	}

	/**
	 * The writer of the disk, keyed by the restored file's name; the disk access must be the one
	 * of the VM this restore was made for.
	 */
	public VddkWriter start(VddkSession session, VddkDisk disk) throws VddkException
	{
		if (session == null || session.isClosed() || disk == null || !disk.isOpen())
		{
			throw new VddkException("No VDDK session");
		}
		if (snapshotRef != null && !snapshotRef.equals(disk.getVmRef()))
		{
			throw new VddkException("VDDK disk access of " + disk.getVmRef() + " is not of " + snapshotRef);
		}
		session.log("restore " + diskPath + " from " + diskName + " on " + host);
		return new VddkWriter(session, disk, diskPath, diskName);
	}
}
