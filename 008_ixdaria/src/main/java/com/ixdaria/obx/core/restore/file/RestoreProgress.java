package com.ixdaria.obx.core.restore.file;

/** The progress of one file of a restore: its statistic (kept in the file table) and the restore's totals it adds to. */
public class RestoreProgress
{
	public final RestoreStatistic progress = new RestoreStatistic();
	private final RestoreProgressManager manager;

	public RestoreProgress(RestoreProgressManager manager)
	{
		this.manager = manager;
	}

	/** Counts len more bytes restored of a file of total bytes. */
	public void addProgress(long len, long total)
	{
		synchronized (progress)
		{
			progress.restoredSize += len;
			progress.totalSize = total;
		}
		if (manager != null) manager.updateRestoredSize(RestoreProgressManager.CTRL.ADD, len);
	}

	/** Back to nothing restored; the bytes counted so far are taken out of the totals. */
	public void reset()
	{
		long done;
		synchronized (progress)
		{
			done = progress.restoredSize;
			progress.restoredSize = 0;
			progress.finished = false;
			progress.error = null;
		}
		if (manager != null && done != 0) manager.updateRestoredSize(RestoreProgressManager.CTRL.REMOVE, done);
	}

	public void setFinished(boolean finished, Throwable error)
	{
		synchronized (progress)
		{
			progress.finished = finished;
			progress.error = error == null ? null : (error.getMessage() != null ? error.getMessage() : error.toString());
		}
	}

	public void complete(boolean finished, Throwable error)
	{
		setFinished(finished, error);
	}
}
