package com.ixdaria.obx.core.restore.file;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The file count and total size of a restore, as files are added to or taken out of it.
 */
public class RestoreProgressManager
{
	public enum CTRL { ADD, REMOVE }

	private final AtomicLong fileCount = new AtomicLong();
	private final AtomicLong size = new AtomicLong();
	private final AtomicLong restoredSize = new AtomicLong();

	public void updateFileCount(CTRL ctrl, long count)
	{
		fileCount.addAndGet(ctrl == CTRL.ADD ? count : -count);
	}

	public void updateSize(CTRL ctrl, long bytes)
	{
		size.addAndGet(ctrl == CTRL.ADD ? bytes : -bytes);
	}

	/** The bytes written so far. */
	public void updateRestoredSize(CTRL ctrl, long bytes)
	{
		restoredSize.addAndGet(ctrl == CTRL.ADD ? bytes : -bytes);
	}

	public long getRestoredSize()
	{
		return restoredSize.get();
	}

	public long getFileCount()
	{
		return fileCount.get();
	}

	public long getSize()
	{
		return size.get();
	}
}
