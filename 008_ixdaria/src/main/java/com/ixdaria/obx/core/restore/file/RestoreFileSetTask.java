/*
 * Restores one backed-up file to a local target. The restorer first calls setCacheManager, then
 * submit, which runs run() on a thread of the RequestCounter. run() opens a
 * SequentialRestoreStream over the cache and session, copies all of it into the target, and then
 * sets the file's modified time. Every throwable ends up in the error field, so the caller has to
 * check getError after the task finishes.
 */
package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.util.RequestCounter;
import com.ixdaria.cloudbacko.RestoreCacheManager;
import com.ixdaria.cloudbacko.SequentialRestoreStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Restores one file of a chunk index to a target file: reads it through a restore stream over the
 * shared chunk cache and writes it out. Runs on the request counter it is submitted to; a failure
 * is kept for the caller.
 */
public class RestoreFileSetTask extends RestoreFileSet
{
	private final FileRestoreSession session;
	private final DownloadFileSet downloadFileSet;
	private final RestoreFile file;
	private File target;
	private RestoreCacheManager cacheManager;
	/**
	 * Volatile because run() writes it on the counter's thread while the caller reads it through
	 * getError; it stays null after a successful run.
	 */
	private volatile Throwable error;

	public RestoreFileSetTask(FileRestoreSession session, DownloadFileSet downloadFileSet, RestoreFile file, File target)
	{
		this.session = session;
		this.downloadFileSet = downloadFileSet;
		this.file = file;
		this.target = target;
	}

	@Override
	public File getOutputFile()
	{
		return target;
	}

	@Override
	public RestoreFile getBackupFile()
	{
		return file;
	}

	/**
	 * Returns the same field as getOutputFile, so setRestoreFile changes where both the copy and
	 * applyAttributes go.
	 */
	@Override
	public File getRestoreFile()
	{
		return target;
	}

	@Override
	public void setRestoreFile(File file)
	{
		target = file;
	}

	public DownloadFileSet getDownloadFileSet()
	{
		return downloadFileSet;
	}

	@Override
	public void setCacheManager(RestoreCacheManager cacheManager)
	{
		this.cacheManager = cacheManager;
	}

	public void submit(RequestCounter counter)
	{
		counter.submit(this, "Restore " + file.getFullPath());
	}

	public Throwable getError()
	{
		return error;
	}

	@Override
	public void run()
	{
		try
		{
			// Checked before any directory is created, so a file that is not kept in chunks leaves
			// nothing on disk.
			if (cacheManager == null)
				throw new IOException("'" + file.getFullPath() + "' is not stored in chunks (in-file delta version 3)");
			// FileOutputStream cannot create missing parent folders, so they are made first.
			target.getParentFile().mkdirs();
			try (InputStream in = new SequentialRestoreStream(cacheManager, session, file, false, true); OutputStream out = new FileOutputStream(target))
			{
				in.transferTo(out);
			}
			// The time is set only after try-with-resources has closed the output stream, so no
			// later write can change it; a time of 0 or less leaves the write time in place.
			if (file.getLongLastModified() > 0)
				target.setLastModified(file.getLongLastModified());
			session.logger.debug("Restored '" + file.getFullPath() + "' to '" + target + "'");
		}
		catch (Throwable e)
		{
			error = e;
			session.logger.log("Failed to restore '" + file.getFullPath() + "': " + e);
		}
	}
}
