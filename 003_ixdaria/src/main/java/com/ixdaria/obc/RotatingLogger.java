package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A log file written by its own thread (run): lines are queued by log and written every flush
 * interval. When the file passes maxSize (a negative size: never) it is renamed to name.1 (older ones shift up to
 * name.(count-1)) and a new one is started. close ends the thread after a last write.
 */
public class RotatingLogger implements Runnable
{
	private final File file;
	private final long maxSize;
	private final int count;
	private final long flushInterval;
	private final List<String> queue = new ArrayList<>();
	private boolean closed = false;

	public RotatingLogger(File file, long maxSize, int count, long flushInterval)
	{
		this.file = file;
		this.maxSize = maxSize;
		this.count = count;
		this.flushInterval = flushInterval;
	}

	public File getFile()
	{
		return file;
	}

	public void log(String line)
	{
		writeLine(DebugUtil.getTimestamp() + " " + line);
	}

	/** Queues a line as it is, without a time stamp. */
	protected void writeLine(String line)
	{
		synchronized (queue)
		{
			queue.add(line);
		}
	}

	public void log(Throwable e)
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		log(sw.toString());
	}

	public void run()
	{
		while (true)
		{
			boolean last;
			synchronized (queue)
			{
				if (!closed && queue.isEmpty())
				{
					try
					{
						queue.wait(flushInterval);
					}
					catch (InterruptedException e)
					{
						closed = true;
					}
				}
				last = closed;
			}
			flush();
			if (last)
				return;
		}
	}

	/** Writes the queued lines now. */
	public void flush()
	{
		List<String> lines;
		synchronized (queue)
		{
			if (queue.isEmpty())
				return;
			lines = new ArrayList<>(queue);
			queue.clear();
		}
		synchronized (file)
		{
			try
			{
				File parent = file.getAbsoluteFile().getParentFile();
				if (parent != null && !parent.isDirectory())
					parent.mkdirs();
				if (maxSize >= 0 && file.length() > maxSize)
					rotate();
				Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
				try
				{
					for (String l : lines)
						w.write(l + System.lineSeparator());
				}
				finally
				{
					w.close();
				}
			}
			catch (IOException e)
			{
				System.err.println("[RotatingLogger] Cannot write " + file + ": " + e.getMessage());
			}
		}
	}

	private void rotate()
	{
		for (int i = count - 1; i >= 1; i--)
		{
			File from = i == 1 ? file : new File(file.getPath() + "." + (i - 1));
			File to = new File(file.getPath() + "." + i);
			if (from.exists())
			{
				to.delete();
				from.renameTo(to);
			}
		}
		if (count <= 1)
			file.delete();
	}

	/** Writes what is queued and ends the writing thread. */
	public void close()
	{
		synchronized (queue)
		{
			closed = true;
			queue.notifyAll();
		}
		flush();
	}
}
