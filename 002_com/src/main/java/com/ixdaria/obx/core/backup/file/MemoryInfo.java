package com.ixdaria.obx.core.backup.file;

/**
 * Heap figures of the sub-command scheduler.
 */
public class MemoryInfo
{
	/** The heap kept free for the main command whatever its sub-commands use: 64 MB. */
	public static final long reservedSize = 64L << 20;

	/** A size in MB, e.g. "256MB". */
	public static String format(long size)
	{
		return (size >> 20) + "MB";
	}
}
