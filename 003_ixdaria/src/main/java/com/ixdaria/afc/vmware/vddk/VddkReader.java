package com.ixdaria.afc.vmware.vddk;

import java.io.IOException;

/**
 * Reads one virtual disk of a VM through the VM's disk access. Registered with the host under
 * its key (the file name the backup asks for), it hands out a stream per request.
 */
public class VddkReader
{
	protected final VddkSession session;
	protected final VddkDisk disk;
	protected final String path;
	protected final String key;

	public VddkReader(VddkSession session, VddkDisk disk, String path, String key)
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
	 * A failure to open the disk is thrown as the IOException it is, unchecked.
	 */
	public VddkReadStream createStream()
	{
		try
		{
			return new VddkReadStream(session, VddkLibrary.openDisk(session, disk, path, true));
		}
		catch (VddkException e)
		{
			throw VddkReader.<RuntimeException>sneakyThrow(new IOException(e.getMessage(), e));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}
}
