package com.ixdaria.obc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Random access to a local file (logs, headers, block databases, the base file of a delta
 * merge). The buffer size is given as a power of two. Positioning and writing fail with
 * UncheckedIOException. A journaled file (RandomFileAccess) keeps the bytes that writes replace
 * until commit(), so that rollback() puts the file back as it was at the last commit.
 */
public class BufferedRandomAccessFile extends RandomAccessFile
{
	private static final int PAGE_SIZE = 4096;

	private final File file;
	private final int bufferSize;
	private boolean closed = false;
	protected boolean journaled = false;
	private final Map<Long, byte[]> savedPages = new HashMap<Long, byte[]>();
	private long committedLength = -1L;
	private int nBitSizeFactor = 0;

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

	public void setNBitSizeFactor(int factor)
	{
		this.nBitSizeFactor = factor;
	}

	public int getNBitSizeFactor()
	{
		return nBitSizeFactor;
	}

	public void seek(long pos)
	{
		try
		{
			super.seek(pos);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void seekTo(long pos)
	{
		seek(pos);
	}

	public long length()
	{
		try
		{
			return super.length();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void write(int b)
	{
		try
		{
			journal(getFilePointer(), 1);
			super.write(b);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void write(byte[] b)
	{
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len)
	{
		try
		{
			journal(getFilePointer(), len);
			super.write(b, off, len);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Keeps the committed bytes of the pages that a write of len bytes at pos replaces. */
	private void journal(long pos, int len) throws IOException
	{
		if (!journaled || len <= 0)
		{
			return;
		}
		if (committedLength < 0)
		{
			committedLength = super.length();
		}
		long back = getFilePointer();
		for (long p = pos / PAGE_SIZE; p <= (pos + len - 1) / PAGE_SIZE; p++)
		{
			long start = p * PAGE_SIZE;
			if (start >= committedLength)
			{
				break;
			}
			if (!savedPages.containsKey(p))
			{
				byte[] page = new byte[(int) Math.min(PAGE_SIZE, committedLength - start)];
				super.seek(start);
				readFully(page);
				savedPages.put(p, page);
			}
		}
		super.seek(back);
	}

	/** Makes the writes since the last commit permanent. */
	public void commit()
	{
		try
		{
			if (journaled)
			{
				getFD().sync();
			}
			savedPages.clear();
			committedLength = -1L;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Undoes the writes since the last commit (journaled files only). */
	public void rollback()
	{
		if (!journaled)
		{
			throw new UnsupportedOperationException("rollback of a file without journal: " + file);
		}
		try
		{
			for (Map.Entry<Long, byte[]> e : savedPages.entrySet())
			{
				super.seek(e.getKey() * PAGE_SIZE);
				super.write(e.getValue(), 0, e.getValue().length);
			}
			if (committedLength >= 0)
			{
				setLength(committedLength);
			}
			savedPages.clear();
			committedLength = -1L;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Puts what was written on the disk, so that a copy of the file sees it all. */
	public void freeze() throws IOException
	{
		getFD().sync();
	}

	public void unfreeze()
	{
	}

	/** A stream of the file's content as it is on disk now. */
	public InputStream getInputStream(boolean latestView)
	{
		try
		{
			return new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes what is buffered to the file; with sync, also to the disk.
	 */
	public void flush(boolean sync)
	{
		if (sync)
		{
			try
			{
				getFD().sync();
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
	}

	public void close(boolean flush)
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
		try
		{
			close();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void closeFile()
	{
		close(true);
	}

	public void release()
	{
		close(false);
	}
}
