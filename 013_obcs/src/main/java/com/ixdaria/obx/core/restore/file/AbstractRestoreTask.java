/*
 * A runnable restores one backup file into a folder. run() skips the work once the job is asked to
 * stop, and otherwise calls restore(). restore() copies the data file, patches it with the delta
 * entries and sets the size and the time. An IOException is kept for getFailure() instead of being
 * thrown.
 */
package com.ixdaria.obx.core.restore.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import com.ixdaria.afc.delta.DeltaEntry;

/**
 * Restores one file into a folder: the downloaded full data, then its delta blocks written over it
 * in order; the file's time is set back at the end.
 */
public abstract class AbstractRestoreTask implements Runnable
{
	protected final RestoreJobControl context;
	protected final RestoreFile file;
	/**
	 * Each element must be a DeltaEntry, because restore() casts every element to that type.
	 */
	protected final ArrayList delta;
	protected final File dstDir;
	protected final String prefix;
	/**
	 * Stays null when the task was skipped or finished; run() sets it only on an IOException.
	 */
	private IOException failure;

	protected AbstractRestoreTask(RestoreJobControl context, RestoreFile file, ArrayList delta, File dstDir, String prefix)
	{
		this.context = context;
		this.file = file;
		// A null delta becomes an empty list, so restore() skips the patch step instead of
		// failing.
		this.delta = delta == null ? new ArrayList() : delta;
		this.dstDir = dstDir;
		// A null prefix becomes "", which every path starts with, so nothing is cut.
		this.prefix = prefix == null ? "" : prefix;
	}

	/** Where the file goes: its backup path without the prefix, under the folder. */
	public File getTarget()
	{
		String p = file.getPath();
		if (p.startsWith(prefix))
			p = p.substring(prefix.length());
		// Example: "C:\data\a.txt" with prefix "C:\data" leaves "\a.txt". That becomes "/a.txt"
		// and then "a.txt", so the file lands inside dstDir rather than at an absolute path.
		return new File(dstDir, p.replace('\\', '/').replaceAll("^[A-Za-z]:", "").replaceAll("^/+", ""));
	}

	public IOException getFailure()
	{
		return failure;
	}

	public void run()
	{
		if (context.isStopRequested())
			return;
		try
		{
			restore();
		}
		catch (IOException e)
		{
			failure = e;
			context.listener.logError("Failed to restore " + file.getPath() + ". Reason: " + e.getMessage());
		}
	}

	protected void restore() throws IOException
	{
		File target = getTarget();
		target.getParentFile().mkdirs();
		// REPLACE_EXISTING overwrites a file left at the target by an earlier run.
		Files.copy(file.getDataFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (!delta.isEmpty())
		{
			RandomAccessFile raf = new RandomAccessFile(target, "rw");
			try
			{
				for (Object o : delta)
				{
					DeltaEntry d = (DeltaEntry) o;
					// Entries are applied in list order, so a later entry overwrites any bytes it
					// shares with an earlier one.
					raf.seek(d.getOffset());
					raf.write(d.getData());
				}
				// Sets the recorded size after patching, cutting off data past it or growing the
				// file. This happens only when there were delta entries.
				raf.setLength(file.getSize());
			}
			finally
			{
				raf.close();
			}
		}
		// A time of 0 or less leaves the time the copy got.
		if (file.getLastModified() > 0)
			target.setLastModified(file.getLastModified());
		context.listener.logInfo("Restored " + target.getPath());
	}
}
