package com.ixdaria.obc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access to a local file (logs, headers, the base file of a delta merge). The buffer size
 * is given as a power of two (bufferBitSize); reads and writes go through RandomAccessFile.
 */
public class BufferedRandomAccessFile extends RandomAccessFile
{
	private final File file;
	private final int bufferSize;
	private boolean closed = false;

	public BufferedRandomAccessFile(File file, String mode, int bufferBitSize) throws FileNotFoundException
	{
		this(file, mode, bufferBitSize, 0);
	}

	/**
	 * @param cacheSize bytes of the file that may be kept in memory (0: no cache)
	 */
	public BufferedRandomAccessFile(File file, String mode, int bufferBitSize, int cacheSize) throws FileNotFoundException
	{
		super(file, mode);
		this.file = file;
		this.bufferSize = 1 << Math.max(0, Math.min(30, bufferBitSize));
	}

	public File getFile()
	{
		return file;
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	public void seekTo(long pos) throws IOException
	{
		seek(pos);
	}

	/**
	 * Writes what is buffered to the file; with sync, also to the disk.
	 */
	public void flush(boolean sync) throws IOException
	{
		if (sync)
		{
			getFD().sync();
		}
	}

	public void close(boolean flush) throws IOException
	{
		if (closed)
		{
			return;
		}
		if (flush)
		{
			flush(true);
		}
		closed = true;
		close();
	}

	public void closeFile() throws IOException
	{
		close(true);
	}
}
