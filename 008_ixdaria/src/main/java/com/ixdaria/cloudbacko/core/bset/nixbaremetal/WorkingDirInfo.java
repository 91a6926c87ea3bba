package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

import java.io.File;

/** The file system of a working directory: its free space, read when asked. */
public class WorkingDirInfo
{
	private final String path;

	public WorkingDirInfo(String path)
	{
		this.path = path;
	}

	public long getAvailableSpace()
	{
		File dir = new File(path);
		while (dir != null && !dir.exists())
		{
			dir = dir.getParentFile();
		}
		return dir == null ? 0L : dir.getUsableSpace();
	}

	public String getFreeSpace()
	{
		return formatSize(getAvailableSpace());
	}

	@Override
	public String toString()
	{
		return path + " (free=" + getFreeSpace() + ")";
	}

	/** A byte count in the largest unit that keeps it at least 1, with one decimal, e.g. "1.5 GB". */
	public static String formatSize(long size)
	{
		String[] units = { "B", "KB", "MB", "GB", "TB", "PB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + " B" : String.format(java.util.Locale.ROOT, "%.1f %s", value, units[unit]);
	}
}
