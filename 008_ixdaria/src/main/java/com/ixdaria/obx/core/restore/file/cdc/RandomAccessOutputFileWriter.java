/*
 * Extends the output writer so that each write seeks to its own offset, which lets chunks arrive
 * out of order, and so that a closed output file can be reopened and continued. open is serialized
 * by a write lock and returns true at once if a writer already exists. After close, openFile
 * reopens the existing file, passing the saved writtenSize, instead of deleting and recreating it.
 * Every write ends in verifyOnWriteEnd, which completes the file once restoredSize reaches
 * fileSize and records an error if it goes past it. lock and unlock use the file set's per-file
 * locks, keyed by file ID.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.io.DiskFullException;
import com.ixdaria.afc.io.RandomAccessFileWriter;
import com.ixdaria.obcs.ExceptionUtil;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreFileInfo;
import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RandomAccessOutputFileWriter extends OutputFileWriter
{
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock writeLock = rwLock.writeLock();

	/**
	 * Set by close and cleared by reopen; openFile uses it to choose between reopening and a fresh
	 * open.
	 */
	private boolean closed = false;

	// Where the writer was closed, reported when a closed writer is used again
	private Throwable closeStack = null;
	
	public RandomAccessOutputFileWriter(LocalRestoreFileSetV2 restoreFileSet, LocalBlockRestoreManager callback, RestoreFileInfo fileInfo, boolean useSegments)
	{
		super(restoreFileSet, callback, fileInfo, useSegments);
		restoreFileSet2 = restoreFileSet;
	}

	final LocalRestoreFileSetV2 restoreFileSet2;

	@Override
	public void onOpen()
	{
	}

	@Override
	public synchronized boolean open(OpenRequest openRequest)
	{
		// An open writer returns true before a stored error or completion is checked.
		this.writeLock.lock();
		try
		{
			if (randomAccessFile != null)
			{
				return true;
			}
			if (hasError()) return false;
			if (completed) return false;

			try
			{
				openFile();
				return true;
			}
			catch (Throwable e)
			{
				setError(e);
			}

			return false;
		}
		finally
		{
			this.writeLock.unlock();
		}
	}

	@Override
	protected void openFile() throws IOException
	{
		// A fresh open deletes and recreates the file, so after a close only reopen keeps the
		// bytes already written.
		if (closed)
		{
			reopen();
		}
		else
		{
			super.openFile();
		}
	}

	@Override
	public void close() throws IOException
	{
		// The base close captures writtenSize before the closed flag is set.
		super.close();
		closed = true;
		
		// The close stack is captured only with useSegments, so the "already closed" error shows
		// where the close happened only in that mode.
		if (useSegments)	// Only debug if useSegment
		{
			// For finding cause when writer cannot reopen
			closeStack = new Exception("[LocalRestoreFileSetV2.close] close writer " + fullPath + "(err=" + (hasError() ? ExceptionUtil.getStackTrace(this.getError(), true) : "null") + ")");
		}
	}

	@Override
	public void seek(long offset) throws IOException
	{
		checkWritable();
		if (!AbstractRestoreFileSet.testSkipWrite)
		{
			randomAccessFile.seek(offset);
		}
	}

	@Override
	public void write(long offset, DataBuffer dataBuffer) throws IOException
	{
		// A failing seek throws before the try, so verifyOnWriteEnd runs only once the write
		// itself has been attempted, and then even if it throws.
		seek(offset);
		try
		{
			super.write(offset, dataBuffer);
		}
		finally
		{
			verifyOnWriteEnd();
		}
	}

	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Opens the same output file without deleting it, passing writtenSize where a fresh open
	 * passes 0L.
	 */
	protected void reopen() throws DiskFullException, FileNotFoundException
	{
		if(useSegments)	// Only debug when useSegment is set
		{
			restoreFileSet2.logDebug("Reopen \"" + outputFile.getAbsolutePath() + "\". WrittenSize = " + writtenSize +
									 ", RestoredSize = " + restoredSize + ", FileSize = " + fileSize);
		}
		randomAccessFile = new RandomAccessFileWriter(outputFile, "s", 14, 3, 268435456, 19, fileInfo.getOriginalFileSize(), true, true, false, false, this.writtenSize);
		closed = false;
	}

	@Override
	protected void checkWritable() throws IOException
	{
		if (hasError())
		{
			throw new IOException("[RandomAccessOutputFileWriter] Writer " + fullPath + " has error: " + ExceptionUtil.getStackTrace(getError(), true), getError());
		}
		if (completed)
		{
			throw new RuntimeException("[RandomAccessOutputFileWriter] Writer " + fullPath + " is completed already");
		}
		// Closed is checked before the null writer so the message can carry closeStack.
		if (isClosed())
		{
			throw new RuntimeException("[RandomAccessOutputFileWriter] Writer " + fullPath + " is already closed" + 
									(closeStack != null ? ExceptionUtil.getStackTrace(closeStack, true) : ""));
		}
		if (randomAccessFile == null)
		{
			throw new RuntimeException("[RandomAccessOutputFileWriter] Writer " + fullPath + " is not opened yet");
		}
	}

	@Override
	public void lock()
	{
		// Retries after each interruption until it gets the file's lock; once the lock registry is
		// closed it returns without taking a lock.
		while (!restoreFileSet2.fileLocks.isClosed())
		{
			try
			{
				restoreFileSet2.fileLocks.lock(Long.valueOf(getFileID()));
				return;
			}
			catch (InterruptedException e)
			{
				System.out.println(ExceptionUtil.getStackTrace(new Exception("Writer " + getFullPath() + " cannot be locked"), true));
			}
		}
	}

	@Override
	public void unlock()
	{
		// Failures on unlock, such as the lock not being held, are swallowed.
		try
		{
			restoreFileSet2.fileLocks.unlock(getFileID());
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * With fileSize 100: after 60 bytes it returns and the writer stays open; at exactly 100 the
	 * file is validated and completed; at 120 an error is set and completion still runs. A writer
	 * that already holds an error completes on its next write.
	 */
	private void verifyOnWriteEnd()
	{
		if (getError() == null)
		{
			if (restoredSize < fileSize)
			{
				return;
			}
			else if (restoredSize > fileSize)
			{
				setError(new IOException("Failed to restore file \"" + fullPath +
										 "\" , reason = File size incorrect, Expected file size = " + fileSize + ", actual restore size = " + restoredSize));
			}
		}
		validateAndComplete();
	}
}
