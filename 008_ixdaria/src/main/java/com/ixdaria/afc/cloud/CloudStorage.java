package com.ixdaria.afc.cloud;

import java.io.IOException;
import java.io.InputStream;

/**
 * A storage of a backup destination, where the backup data files lie under names relative to the
 * destination's top folder.
 */
public abstract class CloudStorage
{
	/** How often a failed transfer is tried again. */
	public static final int RETRY_COUNT = Integer.getInteger("CloudStorage.retryCount", 3);

	private final TrafficCounter trafficCounter = new TrafficCounter();

	public abstract InputStream getInputStream(String name) throws IOException;

	public InputStream openInputStream(String name) throws IOException
	{
		return getInputStream(name);
	}

	/** The path of a file of this storage on this computer; null for a storage that is not local. */
	public String getLocalPath(String dir, String name)
	{
		return null;
	}

	/** The buffer size that streams of this storage are read with. */
	public int getStreamSettings()
	{
		return 65536;
	}

	public TrafficCounter getTrafficCounter()
	{
		return trafficCounter;
	}

	/** Whether the error, or one of its causes, is of the given type. */
	public static boolean isCausedBy(Throwable error, Class<? extends Throwable> type)
	{
		for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause())
		{
			if (type.isInstance(t))
				return true;
		}
		return false;
	}
}
