package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.util.TaskRunner;
import com.ixdaria.cloudbacko.RestoreCacheManager;

import java.io.File;

/** The restore of one backed-up file to its output file, run as a task of a restorer. */
public abstract class RestoreFileSet implements Runnable
{
	private volatile boolean completed = false;
	private volatile boolean restored = false;
	private volatile int progress = 0;

	public abstract File getOutputFile();

	/** The backed-up file it restores. */
	public abstract RestoreFile getBackupFile();

	/** The path the file is restored to. */
	public abstract File getRestoreFile();

	public abstract void setRestoreFile(File file);

	/** The chunk cache to read through; null for data that is not in chunks. */
	public abstract void setCacheManager(RestoreCacheManager cacheManager);

	/** Runs the restore of the file on the executor. */
	public void setExecutor(TaskRunner executor)
	{
		executor.execute(this, "Restore " + getBackupFile().getFullPath());
	}

	/** Whether the backed-up file was found. */
	public boolean exists()
	{
		return getBackupFile() != null;
	}

	/** Gives the output file the backed-up file's time. */
	public void applyAttributes()
	{
		long t = getBackupFile().getLongLastModified();
		if (t > 0)
			getOutputFile().setLastModified(t);
	}

	/** EFS encryption can be set on Windows only; elsewhere the file gets its other attributes. */
	public void applyEfsAttributes()
	{
		applyAttributes();
	}

	public void markRestored()
	{
		restored = true;
	}

	public void clearRestored()
	{
		restored = false;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	public void complete()
	{
		completed = true;
	}

	/** The restored part of the file in percent. */
	public void setProgress(int progress)
	{
		this.progress = progress;
	}
}
