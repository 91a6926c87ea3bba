/*
 * Runs restore tasks against one shared RestoreCacheManager, whose filter asks the subclass's
 * shouldRestore which files to restore. doRestore submits each task either to a shared request
 * counter sized by the request count or, when joining, to a private counter it then waits on. A
 * read-write lock lets many doRestore calls run together but makes destroy exclusive. As a result,
 * the reader is destroyed at most once, and doRestore calls that begin after destroy has finished
 * throw.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.util.RequestCounter;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSetTask;
import com.ixdaria.obx.core.restore.file.RestoreProgressManager;
import com.ixdaria.obx.core.restore.file.RestoreSizeUtil;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class ThrottledRestorer
{
	public static final boolean skipRead =
		"true".equalsIgnoreCase(System.getProperty("FilesRestoreManager.testMode.skipRead"));

	public static final boolean skipWrite =
		"true".equalsIgnoreCase(System.getProperty("FilesRestoreManager.testMode.skipWrite"));

	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

	private final Lock read = this.rwLock.readLock();

	private final Lock write = this.rwLock.writeLock();

	private final RequestCounter permits;

	private RestoreCacheManager reader;

	private FileRestoreSession fmext;

	private volatile boolean destroyed = false;

	public ThrottledRestorer(FileRestoreSession fmext)
	{
		this(fmext, fmext.options.getRequestCount());
	}

	public ThrottledRestorer(FileRestoreSession fmext, int requestCnt)
	{
		this(fmext, fmext.settings.getTempWorkingDir(), requestCnt);
	}

	public ThrottledRestorer(FileRestoreSession fmext, File workingDir, int requestCnt)
	{
		this.fmext = fmext;
		this.permits = new RequestCounter(requestCnt);
		// The reader's filter calls back into this object's shouldRestore, and checksums are also
		// skipped when the skip-read test switch is on.
		this.reader = new RestoreCacheManager(workingDir, null, new DelegatingRestoreFilter(this, fmext), fmext, true)
		{
			@Override
			protected boolean isSkipChecksum()
			{
				return super.isSkipChecksum() || ThrottledRestorer.skipRead;
			}
		};

		if (skipRead)
		{
			logTestMessage("Test mode is running (SKIP reading from source)...");
		}

		if (skipWrite)
		{
			logTestMessage("Test mode is running (SKIP writing to output)...");
		}
	}

	public RestoreCacheManager getReader()
	{
		return reader;
	}

	private void logTestMessage(String msg)
	{
		fmext.logger.debug(msg);
	}

	// Blocks until no requests are pending on the given counter.
	private void awaitPermits(RequestCounter pendingRequests, long timeout)
	{
		Sleeper sleeper = new Sleeper();

		// Polls instead of waiting for a signal, so a drain is noticed up to one timeout late, for
		// example 1000 ms in awaitDrain.
		while (pendingRequests.getPending() != 0) 
		{
			sleeper.sleep(timeout);
		}
	}

	public void awaitDrain()
	{
		awaitPermits(permits, 1000L);
	}

	protected abstract boolean shouldRestore(RestoreTarget rt);

	public void destroy()
	{
		// The counter is shut down and drained before the write lock is taken, so submitted tasks
		// can finish first. A repeat call sees destroyed already set and returns without
		// destroying the reader again.
		permits.shutdown(true, false);

		awaitDrain();

		this.write.lock();

		try
		{
			if (this.destroyed)
			{
				return;
			}
			this.destroyed = true;

			if (this.reader != null)
			{
				this.reader.destroy();
			}
		}
		finally
		{
			this.write.unlock();
		}
	}

	public void doRestore(RestoreFileSetTask rtfs, boolean join)
		throws Exception
	{
		this.read.lock();

		try
		{
			// Checked under the read lock, so destroy cannot set this flag partway through a
			// submission.
			if (this.destroyed)
			{
				throw new RuntimeException("[FilesRestoreManager.doRestore] This instance is already destroy. ");
			}
			if (rtfs == null)
			{
				return;
			}

			DownloadFileSet cdfs = rtfs.getDownloadFileSet();
			// Progress counts one file and its size only for single-file sets, and only when the
			// session is not skipping progress counting.
			if ((!this.fmext.skipProgressCount) && (cdfs.isFile()))
			{
				this.fmext.progress.updateFileCount(RestoreProgressManager.CTRL.ADD, 1L);
				this.fmext.progress.updateSize(RestoreProgressManager.CTRL.ADD, RestoreSizeUtil.getSize(this.fmext.settings, cdfs.getCurrentFile()));
			}

			// Only IFDv3 sets get the shared cache reader; every other set gets null.
			rtfs.setCacheManager(cdfs.isIFDv3() ? this.reader : null);

			if (join)
			{
				// Join mode uses a private counter of one and polls every 100 ms until nothing is
				// pending on it. It holds the read lock meanwhile, so destroy waits for the joined
				// task.
				RequestCounter requestPermits = new RequestCounter(1);
				rtfs.submit(requestPermits);
				awaitPermits(requestPermits, 100L);
			}
			else 
			{
				rtfs.submit(this.permits);
			}
		}
		finally
		{
			this.read.unlock();
		}
	}
}
