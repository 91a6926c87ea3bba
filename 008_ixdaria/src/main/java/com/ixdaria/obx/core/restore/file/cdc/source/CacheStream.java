package com.ixdaria.obx.core.restore.file.cdc.source;

import com.ixdaria.obx.core.restore.file.cdc.CacheFileTracker;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A source stream of a local file opened through the tracker, so that sources reading the same
 * file share one handle; each stream keeps its own position.
 */
public class CacheStream extends SourceStream
{
	private final CacheFileTracker tracker;
	private final String path;
	private RandomAccessFile file;

	public CacheStream(CacheFileTracker tracker, String path, int bufferSize) throws IOException
	{
		this.tracker = tracker;
		this.path = path;
		this.file = tracker.open(path);
	}

	@Override
	protected int readData(byte[] b, int off, int len) throws IOException
	{
		if (file == null)
			throw new IOException("Stream of '" + path + "' is closed");
		synchronized (file)
		{
			file.seek(position);
			return file.read(b, off, len);
		}
	}

	@Override
	public long skip(long n) throws IOException
	{
		long skipped = Math.max(0, Math.min(n, file.length() - position));
		position += skipped;
		return skipped;
	}

	@Override
	public void close()
	{
		if (file != null)
		{
			file = null;
			tracker.release(path, 1);
		}
	}
}
