package com.ixdaria.afc.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A random access file read and written through blocks of 2^blockBits bytes kept in memory (the
 * last <code>bufferCount</code> used blocks; changed blocks are written back when they leave the
 * buffer or on close). I/O errors are thrown as {@link UncheckedIOException}.
 */
public class BufferedRandomAccessFile
{
	private final File file;
	private final RandomAccessFile raf;
	private final int blockBits;
	private final int blockSize;
	private final int bufferCount;
	private final long maxLength;
	private final Map<Long, Block> blocks = new LinkedHashMap<Long, Block>(16, 0.75f, true);
	private long position = 0;
	private long length;

	private static class Block
	{
		final byte[] data;
		int valid;
		boolean dirty;

		Block(int size)
		{
			data = new byte[size];
		}
	}

	/**
	 * @param mode        "r" or "rw" (see {@link #getOpenMode()})
	 * @param bufferCount how many blocks are kept in memory (at least 1)
	 * @param maxLength   the largest length the file may grow to, -1 for no limit
	 * @param blockBits   the block size as a power of 2
	 * @param initialLength the length the file is set to when opened, if above 0
	 */
	public BufferedRandomAccessFile(File file, String mode, int bufferCount, long maxLength, int blockBits, int initialLength)
	{
		this.file = file;
		this.blockBits = blockBits;
		this.blockSize = 1 << blockBits;
		this.bufferCount = Math.max(1, bufferCount);
		this.maxLength = maxLength;
		try
		{
			int m = "rw".equals(mode) ? 1 : 0;
			m = getOpenMode() < 0 ? m : getOpenMode();
			this.raf = new RandomAccessFile(file, m == 1 ? "rw" : "r");
			if (initialLength > 0)
			{
				try
				{
					raf.setLength(initialLength);
				}
				catch (IOException e)
				{
					try
					{
						raf.close();
					}
					catch (IOException x)
					{
						e.addSuppressed(x);
					}
					throw e;
				}
			}
			this.length = raf.length();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * How the file is opened: 0 read only, 1 read-write; -1 (the default) takes it from the mode.
	 */
	protected int getOpenMode()
	{
		return -1;
	}

	public File getFile()
	{
		return file;
	}

	public long length()
	{
		return length;
	}

	public void seek(long pos)
	{
		this.position = pos;
	}

	private Block block(long index) throws IOException
	{
		Block b = blocks.get(index);
		if (b != null)
		{
			return b;
		}
		if (blocks.size() >= bufferCount)
		{
			Iterator<Map.Entry<Long, Block>> it = blocks.entrySet().iterator();
			Map.Entry<Long, Block> eldest = it.next();
			flush(eldest.getKey(), eldest.getValue());
			it.remove();
		}
		b = new Block(blockSize);
		long start = index << blockBits;
		if (start < length)
		{
			raf.seek(start);
			int n, got = 0;
			int want = (int) Math.min(blockSize, length - start);
			while (got < want && (n = raf.read(b.data, got, want - got)) > 0)
			{
				got += n;
			}
			b.valid = got;
		}
		blocks.put(index, b);
		return b;
	}

	private void flush(long index, Block b) throws IOException
	{
		if (b.dirty)
		{
			raf.seek(index << blockBits);
			raf.write(b.data, 0, b.valid);
			b.dirty = false;
		}
	}

	/**
	 * Reads up to len bytes at the current position; -1 at the end of the file.
	 */
	public int read(byte[] buf, int pos, int len)
	{
		if (position >= length)
		{
			return -1;
		}
		try
		{
			int done = 0;
			while (done < len && position < length)
			{
				long index = position >>> blockBits;
				Block b = block(index);
				// a hole left by a write further on reads as zeros
				b.valid = (int) Math.max(b.valid, Math.min(blockSize, length - (index << blockBits)));
				int off = (int) (position & (blockSize - 1));
				int n = Math.min(len - done, b.valid - off);
				if (n <= 0)
				{
					break;
				}
				System.arraycopy(b.data, off, buf, pos + done, n);
				done += n;
				position += n;
			}
			return done;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void write(byte[] buf, int pos, int len)
	{
		if (maxLength >= 0 && position + len > maxLength)
		{
			throw new UncheckedIOException(new IOException("Write beyond the file's limit " + maxLength + ": " + file));
		}
		try
		{
			int done = 0;
			while (done < len)
			{
				Block b = block(position >>> blockBits);
				int off = (int) (position & (blockSize - 1));
				int n = Math.min(len - done, blockSize - off);
				System.arraycopy(buf, pos + done, b.data, off, n);
				b.valid = Math.max(b.valid, off + n);
				b.dirty = true;
				done += n;
				position += n;
				length = Math.max(length, position);
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void close()
	{
		try
		{
			try
			{
				for (Map.Entry<Long, Block> e : blocks.entrySet())
				{
					flush(e.getKey(), e.getValue());
				}
				blocks.clear();
			}
			finally
			{
				raf.close();
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
