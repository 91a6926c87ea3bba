package com.ixdaria.afc.vmware.vddk;

import java.io.IOException;

/**
 * Writes one virtual disk of a VM through the VM's disk access (restore). Registered with the
 * host under its key, it hands out a stream per request.
 */
public class VddkWriter
{
	protected final VddkSession session;
	protected final VddkDisk disk;
	protected final String path;
	protected final String key;

	public VddkWriter(VddkSession session, VddkDisk disk, String path, String key)
	{
		this.session = session;
		this.disk = disk;
		this.path = path;
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Opens the disk for writing; the owner is the host the stream writes for.
	 */
	public VddkWriteStream createStream(Object owner) throws IOException
	{
		try
		{
			return new VddkWriteStream(session, VddkLibrary.openDisk(session, disk, path, false));
		}
		catch (VddkException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}
}
