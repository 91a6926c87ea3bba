package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * A pipe between two threads: what is written to it is read from getInputStream(). It holds at
 * most bufferCount buffers of bufferSize bytes; a writer waits while they are full. With
 * failOnReaderClose, a write after the reader has closed fails; otherwise it is dropped.
 */
public class EncryptedPipe extends com.ixdaria.obcs.aD
{
	private static final byte[] EOF = new byte[0];

	private final int bufferSize;
	private final BlockingQueue<byte[]> queue;
	private final boolean failOnReaderClose;
	private volatile boolean closed = false;
	private volatile boolean readerClosed = false;
	private final InputStream input = new PipeInput();

	public EncryptedPipe()
	{
		this(65536, 4);
	}

	public EncryptedPipe(int bufferSize, int bufferCount)
	{
		this(bufferSize, bufferCount, false);
	}

	public EncryptedPipe(int bufferSize, int bufferCount, boolean failOnReaderClose)
	{
		this.bufferSize = bufferSize;
		this.queue = new ArrayBlockingQueue<byte[]>(Math.max(1, bufferCount) + 1);
		this.failOnReaderClose = failOnReaderClose;
	}

	/** The reading end, under the name the native reader's pipe type gives it. */
	public InputStream a()
	{
		return getInputStream();
	}

	public InputStream getInputStream()
	{
		return input;
	}

	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		if (closed)
		{
			throw new IOException("Pipe closed");
		}
		while (len > 0)
		{
			if (readerClosed)
			{
				if (failOnReaderClose)
				{
					throw new IOException("Pipe reader closed");
				}
				return;
			}
			int n = Math.min(len, bufferSize);
			byte[] part = new byte[n];
			System.arraycopy(b, off, part, 0, n);
			try
			{
				while (!queue.offer(part, 500L, java.util.concurrent.TimeUnit.MILLISECONDS))
				{
					if (readerClosed)
					{
						break;
					}
				}
			}
			catch (InterruptedException e)
			{
				throw new InterruptedIOException("Pipe write interrupted");
			}
			off += n;
			len -= n;
		}
	}

	/**
	 * Ends the data: the reader gets end of stream after what was written.
	 */
	public void close()
	{
		if (closed)
		{
			return;
		}
		closed = true;
		try
		{
			while (!readerClosed && !queue.offer(EOF, 500L, java.util.concurrent.TimeUnit.MILLISECONDS))
			{
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private class PipeInput extends InputStream
	{
		private byte[] current = null;
		private int pos = 0;

		private boolean fill() throws IOException
		{
			while (current == null || pos >= current.length)
			{
				if (current == EOF)
				{
					return false;
				}
				try
				{
					current = queue.take();
				}
				catch (InterruptedException e)
				{
					throw new InterruptedIOException("Pipe read interrupted");
				}
				pos = 0;
				if (current == EOF)
				{
					return false;
				}
			}
			return true;
		}

		public int read() throws IOException
		{
			return fill() ? current[pos++] & 0xff : -1;
		}

		public int read(byte[] b, int off, int len) throws IOException
		{
			if (len == 0)
			{
				return 0;
			}
			if (!fill())
			{
				return -1;
			}
			int n = Math.min(len, current.length - pos);
			System.arraycopy(current, pos, b, off, n);
			pos += n;
			return n;
		}

		public void close()
		{
			readerClosed = true;
			queue.clear();
		}
	}
}
