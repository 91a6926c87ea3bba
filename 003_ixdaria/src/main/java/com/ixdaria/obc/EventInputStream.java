package com.ixdaria.obc;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a tar stream on its own thread and extracts its folders and files under a root folder.
 * Each entry is reported to the listeners: its start (name and size), its progress (bytes so far)
 * and its completion. stop ends the extraction and closes the stream.
 */
public class EventInputStream implements Runnable
{
	private static final int BLOCK = 512;

	protected final InputStream input;
	protected final File root;
	protected final ListenerGroup listeners;
	private volatile boolean stopped = false;

	public EventInputStream(InputStream input, File root, ListenerGroup listeners)
	{
		this.input = input;
		this.root = root;
		this.listeners = listeners;
	}

	/** Hooks run before and after the extraction, to add and remove a subclass's listener. */
	protected void attachListener()
	{
	}

	protected void detachListener()
	{
	}

	public void stop()
	{
		stopped = true;
		try
		{
			input.close();
		}
		catch (IOException e)
		{
		}
	}

	public void run()
	{
		attachListener();
		if (listeners != null)
			listeners.onStart();
		try
		{
			byte[] header = new byte[BLOCK];
			while (!stopped && readBlock(header))
			{
				String name = text(header, 0, 100);
				if (name.length() == 0)
					break; // the end-of-archive blocks
				String prefix = text(header, 345, 155);
				if (prefix.length() > 0)
					name = prefix + "/" + name;
				long size = octal(header, 124, 12);
				byte type = header[156];
				File target = new File(root, name.replace('/', File.separatorChar));
				if (!inside(target))
				{
					skip(size);
					continue;
				}
				if (type == '5')
				{
					target.mkdirs();
					skip(size);
				}
				else if (type == '0' || type == 0)
				{
					extract(name, target, size);
				}
				else
				{
					skip(size);
				}
			}
		}
		catch (IOException e)
		{
			// a failure is printed, as the other worker threads do; stop closes the stream on purpose
			if (!stopped)
				e.printStackTrace();
		}
		finally
		{
			if (listeners != null)
				listeners.onStop();
			detachListener();
		}
	}

	private void extract(String name, File target, long size) throws IOException
	{
		File parent = target.getParentFile();
		if (parent != null)
			parent.mkdirs();
		if (listeners != null)
			listeners.onEvent(new Event(name, size));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
		try
		{
			byte[] buf = new byte[65536];
			long done = 0;
			while (done < size)
			{
				int n = input.read(buf, 0, (int) Math.min(buf.length, size - done));
				if (n < 0)
					throw new EOFException(name);
				out.write(buf, 0, n);
				done += n;
				if (listeners != null)
					listeners.onUpdate(new Event(name, done));
			}
		}
		finally
		{
			out.close();
		}
		skipPadding(size);
		if (listeners != null)
			listeners.onComplete(new Event(name, size));
	}

	private boolean readBlock(byte[] block) throws IOException
	{
		int done = 0;
		while (done < block.length)
		{
			int n = input.read(block, done, block.length - done);
			if (n < 0)
			{
				if (done == 0)
					return false;
				throw new EOFException("[EventInputStream] truncated tar header");
			}
			done += n;
		}
		return true;
	}

	private void skip(long size) throws IOException
	{
		long left = size + padding(size);
		byte[] buf = new byte[BLOCK];
		while (left > 0)
		{
			int n = input.read(buf, 0, (int) Math.min(buf.length, left));
			if (n < 0)
				throw new EOFException("[EventInputStream] truncated tar entry");
			left -= n;
		}
	}

	private void skipPadding(long size) throws IOException
	{
		long left = padding(size);
		while (left > 0)
		{
			long n = input.skip(left);
			if (n <= 0)
			{
				if (input.read() < 0)
					throw new EOFException("[EventInputStream] truncated tar entry");
				n = 1;
			}
			left -= n;
		}
	}

	private boolean inside(File target)
	{
		return target.toPath().toAbsolutePath().normalize().startsWith(root.toPath().toAbsolutePath().normalize());
	}

	private static long padding(long size)
	{
		return (BLOCK - size % BLOCK) % BLOCK;
	}

	private static String text(byte[] b, int off, int len)
	{
		int end = off;
		while (end < off + len && b[end] != 0)
			end++;
		return new String(b, off, end - off, java.nio.charset.StandardCharsets.UTF_8).trim();
	}

	private static long octal(byte[] b, int off, int len)
	{
		long v = 0;
		if ((b[off] & 0x80) != 0)
		{
			// base-256, as FileLengthReader writes a size too large for octal digits
			for (int i = off + 1; i < off + len; i++)
				v = v << 8 | (b[i] & 0xff);
			return v;
		}
		String s = text(b, off, len);
		return s.length() == 0 ? 0 : Long.parseLong(s, 8);
	}
}
