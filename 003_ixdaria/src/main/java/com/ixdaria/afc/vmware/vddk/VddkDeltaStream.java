package com.ixdaria.afc.vmware.vddk;

import com.ixdaria.obc.CbtDisk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * The changed-block state of a delta disk as read from the disk library: the change names
 * read again from the open disk, with the changed areas, in the layout CbtDisk writes.
 */
public class VddkDeltaStream
{
	private final VddkSession session;

	private final VddkDisk disk;

	private CbtDisk delta;

	VddkDeltaStream(VddkSession session, VddkDisk disk, CbtDisk delta)
	{
		this.session = session;
		this.disk = disk;
		this.delta = delta;
	}

	public byte[] read() throws VddkException
	{
		if (delta == null) throw new VddkException("VDDK delta stream is closed");
		// No new areas are passed: only the change names are read again.
		delta.collectChanges(session, disk, new ArrayList());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		delta.write(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	public void close()
	{
		delta = null;
	}
}
