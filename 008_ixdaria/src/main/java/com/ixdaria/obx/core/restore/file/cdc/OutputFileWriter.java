/*
 * Writes the restored bytes of one file into an output file through a RandomAccessFileWriter. It
 * counts the bytes passed in, reports progress and, when useSegments is set, records which byte
 * ranges were filled. A caller opens the writer, which resolves the output path, resets the file
 * set's restore state and recreates the file. Each write then pushes data, progress and a segment.
 * validateAndComplete checks that the segments join into one range covering the whole file and
 * that restoredSize equals the expected size, notifies the callback, and hands over to finish. An
 * error, once stored, stays: open returns false and checkWritable throws.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.io.RandomAccessFileWriter;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.LogTimeUtil;
import com.ixdaria.obcs.ExceptionUtil;
import com.ixdaria.obx.core.CoreMessages;
import com.ixdaria.obx.core.profile.BackupFileLocal;
import com.ixdaria.obx.core.restore.file.RestoreFileSet;
import com.ixdaria.obx.core.restore.file.RestoreProgress;
import com.ixdaria.obx.core.restore.file.cdc.output.RestoreFileInfo;
import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class OutputFileWriter
{
	protected RandomAccessFileWriter randomAccessFile = null;
	private Throwable error = null;
	/**
	 * Sum of every len passed to writeBytes, counted even when testSkipWrite keeps the bytes off
	 * disk; compared with fileSize at completion.
	 */
	protected volatile long restoredSize = 0;
	protected File outputFile = null;

	protected RestoreFileInfo fileInfo;
	protected String fullPath;
	protected RestoreProgress progressUtil;
	protected boolean useSegments;
	/**
	 * Filled only when useSegments is set; every access synchronizes on this map object itself.
	 */
	protected TreeMap<Long, Long> segments = new TreeMap<Long, Long>();  // map<offset, length>
	protected long fileSize = 0;
	protected long lastWriteTime = 0;
	protected long startTime = 0;
	protected LocalBlockRestoreManager callback;
	/**
	 * Set once by validateAndComplete; afterwards open returns false and checkWritable throws.
	 */
	protected volatile boolean completed = false;

	/**
	 * Snapshot of the underlying writer's written count taken in close; the subclass passes it to
	 * the writer it builds on reopen.
	 */
	protected volatile long writtenSize = 0;

	final LocalRestoreFileSetV2 restoreFileSet;

	public OutputFileWriter(LocalRestoreFileSetV2 restoreFileSet, LocalBlockRestoreManager callback, RestoreFileInfo fileInfo, boolean useSegments)
	{
		this.restoreFileSet = restoreFileSet;
		this.fileInfo = fileInfo;
		this.fullPath = fileInfo.getFullPath();
		this.progressUtil = fileInfo.getProgressUtil();
		this.useSegments = useSegments;
		this.fileSize = this.fileInfo.getOriginalFileSize();
		this.lastWriteTime = System.currentTimeMillis();
		this.startTime = System.currentTimeMillis();
		this.callback = callback;
	}

	public void onOpen() {}

	/**
	 * Any failure inside openFile is stored as the writer's error rather than thrown, so a false
	 * result must be followed by getError to learn why.
	 */
	public synchronized boolean open(OpenRequest openRequest)
	{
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

	protected void openFile() throws IOException
	{
		RestoreFileSet restoreFileSet = fileInfo.getRestoreFileSet();

		// A new name recorded in the cache index for this file ID renames the restore file within
		// its same parent directory, before the output file is taken from it.
		String newName = this.restoreFileSet.cacheIndex.getNewName(fileInfo.getFileID());
		if (newName != null)
		{
			File parent = restoreFileSet.getRestoreFile();
			restoreFileSet.setRestoreFile(new File(parent.getParentFile(), newName));
		}

		outputFile = restoreFileSet.getOutputFile();
		if (outputFile == null) throw new IOException("Output file is null");

		// Clears the file set's completion flag, restored marks and progress so a new attempt
		// counts from zero.
		resetFileSet();

		long originalFileSize = fileInfo.getOriginalFileSize();
		// The old output is deleted so the new writer always starts from an empty file.
		if (outputFile.exists()) FileUtil.delete(outputFile);

		randomAccessFile = new RandomAccessFileWriter(outputFile, "s", 14, 2, 268435456, 19, originalFileSize, true, true, false, false, 0L);
	}

	public void close() throws IOException
	{
		// Returns quietly when the writer was never opened or is already closed.
		if (randomAccessFile == null) return;
		randomAccessFile.close();
		if (!AbstractRestoreFileSet.testSkipWrite)
		{
			// Under testSkipWrite nothing reached disk, so the previous writtenSize is kept.
			writtenSize = randomAccessFile.getWrittenSize();
		}
		// Nulling the writer makes any later checkWritable fail with "not opened yet".
		randomAccessFile = null;
	}

	/**
	 * The base writer writes sequentially and ignores offsets; the subclass overrides this to
	 * position each write.
	 */
	public void seek(long offset) throws IOException
	{
	}

	/**
	 * Bytes go out first, so a failed checkWritable or disk write throws before progress or the
	 * segment is recorded. The segment is stored unmerged; joining is left to validateAndComplete.
	 */
	public void write(long offset, DataBuffer dataBuffer) throws IOException
	{
		writeBytes(dataBuffer.getData(), dataBuffer.getOffset(), dataBuffer.getLength());
		updateProgress(dataBuffer.getLength(), dataBuffer.getTotalLength());
		addSegment(offset, dataBuffer.getLength(), false);
		lastWriteTime = System.currentTimeMillis();
	}

	protected void writeBytes(byte[] data, int offset, int len) throws IOException
	{
		checkWritable();
		if (!AbstractRestoreFileSet.testSkipWrite)
		{
			randomAccessFile.write(data, offset, len);
		}
		restoredSize += len;
	}

	public void updateProgress(long len, long total)
	{
		progressUtil.addProgress(len, total);
	}

	public String getFullPath()
	{
		return fullPath;
	}

	public long getFileID()
	{
		return fileInfo.getFileID();
	}

	public void setError(Throwable error)
	{
		this.error = error;
	}

	public boolean hasError()
	{
		return this.error != null;
	}

	public Throwable getError()
	{
		return error;
	}

	/**
	 * Resets both the shared file set and this file's progress tracker; called from openFile
	 * before the output file is recreated.
	 */
	protected void resetFileSet()
	{
		RestoreFileSet rfs = fileInfo.getRestoreFileSet();
		rfs.setCompleted(false);
		rfs.clearRestored();
		rfs.setProgress(0);
		progressUtil.reset();
	}

	/**
	 * Without an error it applies attributes (the EFS variant for EFS backup files), marks the set
	 * restored at 100 percent and completes it; an exception there becomes the error and is
	 * logged. With an error the progress tracker is finished with that error.
	 */
	protected void finish(String debugMessage)
	{
		if (error == null)
		{
			try
			{
				RestoreFileSet rfs = fileInfo.getRestoreFileSet();
				if (BackupFileLocal.isEFSFile(rfs.getBackupFile().getFileSystemObjectType()))
				{
					rfs.applyEfsAttributes();
				}
				else
				{
					rfs.applyAttributes();
				}
				rfs.markRestored();
				rfs.setProgress(100);
				rfs.complete();
				progressUtil.setFinished(true, null);
			}
			catch (Exception e)
			{
				error = e;
				String s = CoreMessages.bundle.getMessage("RESTORE_MGR_ERROR", getFullPath(), e.getMessage());
				restoreFileSet.logError(new Exception(s, e));
			}
		}
		if (error != null)
		{
			// Without segments the partial output is deleted; with segments it is left on disk.
			if (!useSegments)
			{
				FileUtil.delete(outputFile);
			}
			progressUtil.setFinished(true, error);
		}

		// A null debugMessage suppresses the console trace of sizes and stacks.
		if (debugMessage != null)
		{
			System.out.println(LogTimeUtil.getTimestamp() + debugMessage +
							   " (" + restoredSize + "/" + fileSize + ")" + (error != null ? " failStack:" + ExceptionUtil.getStackTrace(error, true) : "") +
							   " callStack:" + ExceptionUtil.getStackTrace(new Exception(), true)
			);
		}
	}

	/**
	 * Don't modify directly, caller is responsible for synchronization
	 */
	protected TreeMap<Long, Long> getSegments(boolean merge)
	{
		// Holding the map's monitor, the merge walks entries by ascending offset and folds each
		// entry that starts exactly where the current run ends into the run's first entry.
		// Example: {0:10, 10:5, 20:4} becomes {0:15, 20:4}. Overlapping ranges such as 0:10 and
		// 5:10 are not joined, and merging rewrites the shared map in place.
		synchronized (segments)
		{
			if (!merge || segments.size() <= 0)
			{
				return segments;
			}

			long prevStart = -1, prevEnd = -1;

			for (Iterator<Map.Entry<Long, Long>> it = segments.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry<Long, Long> entry = it.next();
				long start = entry.getKey();
				long end = start + entry.getValue();
				if (start == prevEnd)
				{
					long newLen = segments.get(prevStart).longValue() + entry.getValue();
					// Replacing the value of an existing key does not change the map's structure,
					// so the live iterator stays valid.
					segments.put(prevStart, newLen);
					it.remove();
				}
				else
				{
					prevStart = start;
				}
				prevEnd = end;
			}
			return segments;
		}
	}

	/**
	 * Records a written segment, optionally merging it with adjacent segments
	 */
	protected void addSegment(long segStart, int segLen, boolean merge)
	{
		if (!useSegments)
		{
			return;
		}

		synchronized (segments)
		{
			if (!merge)
			{
				segments.put(segStart, (long)segLen);
				return;
			}

			boolean changed = false;
			long start = segStart;
			long len = segLen;

			Map.Entry<Long, Long> anchor = segments.lowerEntry(start);
			if (anchor != null)
			{
				if ((anchor.getKey() + anchor.getValue()) == start)
				{
					start = anchor.getKey();
					len = anchor.getValue() + len;
					segments.put(start, len);
					changed = true;
				}
			}

			Long nextLen = segments.remove(start + len);
			if (nextLen != null)
			{
				len = len + nextLen;
				segments.put(start, len);
				changed = true;
			}

			if (!changed)
			{
				segments.put(start, len);
			}
		}
	}

	/**
	 * Checks run in order: a stored error, completion, then a missing writer, so an errored writer
	 * reports its error even after close.
	 */
	protected void checkWritable() throws IOException
	{
		if (hasError())
		{
			throw new IOException("[OutputFileWriter] Writer " + fullPath + " has error: " + ExceptionUtil.getStackTrace(getError(), true), getError());
		}
		if (completed)
		{
			throw new RuntimeException("[OutputFileWriter] Writer " + fullPath + " is completed already");
		}
		if (randomAccessFile == null)
		{
			throw new RuntimeException("[OutputFileWriter] Writer " + fullPath + " is not opened yet");
		}
	}

	/**
	 * No-ops in the base writer; the subclass maps them to per-file locks.
	 */
	public void lock()
	{
	}

	public void unlock()
	{
	}

	/**
	 * Only with useSegments and no error are the segments checked: both the raw and merged maps go
	 * into the message, and the merged map must be a single range from 0 to fileSize. With
	 * fileSize 20, {0:20} passes, while {0:15} or {0:10, 12:8} set an error. An empty map passes
	 * this stage.
	 */
	protected void validateAndComplete()
	{
		String segMsg = "";
		if (useSegments && getError() == null)
		{
			TreeMap<Long, Long> segments = getSegments(false);
			if (segments != null && segments.size() > 0)
			{
				segMsg += ", segments:" + segments;
			}

			segments = getSegments(true);
			if (segments != null && segments.size() > 0)
			{
				segMsg += ", segmentsMerged:" + segments;
			}

			if (segments != null && segments.size() > 0)
			{
				if (segments.size() > 1)
				{
					setError(new IOException("Failed to restore file \"" + fullPath +
											 "\" , reason = mSegments size > 1, Expected file size = " + fileSize + ", actual restore size = " + restoredSize + segMsg));
				}
				else
				{
					Map.Entry<Long, Long> first = segments.firstEntry();
					if (first.getKey() != 0 ||
						first.getKey() + first.getValue() != fileSize)
					{
						setError(new IOException("Failed to restore file \"" + fullPath +
												 "\" , reason = mSegments offset+length != FileSize, Expected file size = " + fileSize + ", actual restore size = " + restoredSize + segMsg));
					}
				}
			}
		}

		// Set before the callback, so writes arriving from now on are rejected no matter how
		// validation ends.
		completed = true;

		try
		{
			// The callback is notified before the size check. A size mismatch thrown here is
			// stored and logged the same way as a callback failure.
			callback.onWriterCompleted(this);

			// 验证文件是否复原成功
			if (getError() == null && restoredSize != fileSize)
			{
				throw new IOException("File size incorrect, Expected file size = " + fileSize + ", actual restore size = " + restoredSize + ", written size = " + writtenSize + segMsg);
			}
		}
		catch (Throwable e)
		{
			setError(e);
			String s = CoreMessages.bundle.getMessage("RESTORE_MGR_ERROR", getFullPath(), e.getMessage());
			restoreFileSet.logError(new Exception(s, e));
		}

		// finish always runs, with this writer's toString as the debug line only when
		// restoreCompleteDebug is on.
		finish(AbstractRestoreFileSet.restoreCompleteDebug ? toString() : null);
	}
}
