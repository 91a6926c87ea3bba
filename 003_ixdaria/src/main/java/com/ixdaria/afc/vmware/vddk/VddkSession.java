package com.ixdaria.afc.vmware.vddk;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A session of the virtual disk library for one vCenter connection: its logger, the VMs
 * registered on it, and the disk access currently open.
 */
public class VddkSession
{
	private final VddkLogger logger;
	private final int major;
	private final int minor;
	private final String key;
	private final String configDir;
	private final String logDir;
	private final boolean verbose;
	private final Set<String> registeredVms = new HashSet<String>();
	private VddkDisk disk;
	private boolean closed = false;
	private String changeKey = "*";

	VddkSession(VddkLogger logger, int major, int minor, String key, String configDir, String logDir, boolean verbose)
	{
		this.logger = logger;
		this.major = major;
		this.minor = minor;
		this.key = key;
		this.configDir = configDir;
		this.logDir = logDir;
		this.verbose = verbose;
	}

	public VddkDisk getDisk()
	{
		return disk;
	}

	public void setDisk(VddkDisk disk)
	{
		this.disk = disk;
	}

	public String getKey()
	{
		return key;
	}

	public String getVersion()
	{
		return major + "." + minor;
	}

	public String getChangeKey()
	{
		return changeKey;
	}

	public void setChangeKey(String changeKey)
	{
		this.changeKey = changeKey == null ? "*" : changeKey;
	}

	public boolean isClosed()
	{
		return closed;
	}

	void close()
	{
		if (disk != null)
		{
			disk.release();
			disk = null;
		}
		registeredVms.clear();
		closed = true;
	}

	void register(String vmRef)
	{
		registeredVms.add(vmRef);
	}

	void unregister(String vmRef)
	{
		registeredVms.remove(vmRef);
	}

	boolean isRegistered(String vmRef)
	{
		return registeredVms.contains(vmRef);
	}

	public void log(String text)
	{
		if (logger != null && verbose)
		{
			logger.logInfo(text);
		}
	}

	public void logError(String text)
	{
		if (logger != null)
		{
			logger.logError(text);
		}
	}

	/**
	 * The part of a changed area of the given length that lies on the disk open under the
	 * handle: an area is cut off at the disk's end.
	 */
	public long computeChangedLength(long diskHandle, long length) throws VddkException
	{
		try
		{
			long capacity = VddkNative.getCapacity(diskHandle);
			return Math.max(0L, Math.min(length, capacity));
		}
		catch (IOException e)
		{
			throw new VddkException(e.getMessage(), e);
		}
	}
}
