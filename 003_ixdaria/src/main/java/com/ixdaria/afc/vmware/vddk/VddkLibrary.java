package com.ixdaria.afc.vmware.vddk;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Disk level calls of the virtual disk library: a virtual disk of a VM opened through the VM's
 * disk access, and its change tracking.
 */
public class VddkLibrary
{
	private static boolean initialized = false;

	/**
	 * Loads the library; the native side is ready once its root folder exists.
	 */
	public static synchronized void init()
	{
		if (initialized) return;
		if (!VddkNative.getRoot().isDirectory() && !VddkNative.getRoot().mkdirs())
		{
			throw new IllegalStateException("Unable to load VDDK library");
		}
		initialized = true;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Opens a disk (its datastore path) of the VM. With resume set the disk is opened for
	 * reading only. Returns the disk handle.
	 */
	public static long openDisk(VddkSession session, VddkDisk disk, String path, boolean resume) throws VddkException
	{
		if (disk == null || !disk.isOpen())
		{
			throw new VddkException("No disk access open for " + path);
		}
		try
		{
			return VddkNative.open(disk.getHandle(), path, resume);
		}
		catch (IOException e)
		{
			throw new VddkException(e.getMessage(), e);
		}
	}

	public static void closeDisk(VddkSession session, long handle) throws VddkException
	{
		if (handle == 0) return;
		try
		{
			VddkNative.close(handle);
		}
		catch (IOException e)
		{
			throw new VddkException(e.getMessage(), e);
		}
	}

	/**
	 * The names of the changes the disk holds: one name per changed area since the session's
	 * change key, "offset:length"; null when there are none.
	 */
	public static ArrayList getChangeNames(VddkSession session, long handle) throws VddkException
	{
		try
		{
			long[][] areas = VddkNative.queryChangedAreas(handle, session.getChangeKey());
			if (areas.length == 0) return null;
			ArrayList names = new ArrayList();
			for (int i = 0; i < areas.length; i++)
			{
				names.add(areas[i][0] + ":" + areas[i][1]);
			}
			return names;
		}
		catch (IOException e)
		{
			throw new VddkException(e.getMessage(), e);
		}
	}

	/**
	 * Sets the change key ("*" for all) that getChangeNames counts from.
	 */
	public static void setKey(VddkSession session, String key)
	{
		session.setChangeKey(key);
	}
}
