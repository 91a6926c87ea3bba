package com.ixdaria.afc.vmware.vddk;

import com.ixdaria.obc.CbtDisk;

/**
 * Reads the changed-block state of one delta disk through the disk library, for a delta that is
 * not generated in this process (see VddkSettings.inProcess). Registered with the host under the
 * change key, it reads the disk itself like any VddkReader.
 */
public class VddkDeltaReader extends VddkReader
{
	private final CbtDisk delta;

	public VddkDeltaReader(VddkSession session, VddkDisk disk, CbtDisk delta, String diskKey, byte[] config, String changeKey)
	{
		super(session, disk, delta.checksum(), changeKey);
		this.delta = delta;
	}

	public VddkDeltaStream open()
	{
		return new VddkDeltaStream(session, disk, delta);
	}
}
