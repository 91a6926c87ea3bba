package com.ixdaria.gwsbackup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A log file written by its own thread: lines are queued by {@link #log(String)} and written every
 * flush interval. When the file grows past the maximum size it is rotated to <code>.1</code>,
 * <code>.2</code> ... up to the maximum count of old files.
 */
public class FileLogger implements Runnable
{
	private final File file;

	private final long maxSize;

	private final int maxCount;

	private final long flushInterval;

	private final List<String> queue = new ArrayList<String>();

	private volatile boolean stopped = false;

	private boolean closed = false;

	public FileLogger(File file, long maxSize, int maxCount, long flushInterval)
	{
		this.file = file;
		this.maxSize = maxSize;
		this.maxCount = maxCount;
		this.flushInterval = flushInterval;
	}

	public File getFile()
	{
		return file;
	}

	public void log(String line)
	{
		synchronized (queue)
		{
			if (closed)
			{
				System.out.println(line);
				return;
			}
			queue.add(line);
		}
	}

	@Override
	public void run()
	{
		while (!stopped)
		{
			synchronized (queue)
			{
				try
				{
					queue.wait(flushInterval);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
			flush();
		}
		flush();
	}

	/**
	 * Writes the queued lines now.
	 */
	public void flush()
	{
		List<String> lines;
		synchronized (queue)
		{
			if (queue.isEmpty())
			{
				return;
			}
			lines = new ArrayList<String>(queue);
			queue.clear();
		}
		synchronized (this)
		{
			try
			{
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null && !dir.exists())
				{
					dir.mkdirs();
				}
				try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))
				{
					for (String l : lines)
					{
						w.write(l);
						w.write(System.lineSeparator());
					}
				}
				if (maxSize > 0 && file.length() > maxSize)
				{
					rotate();
				}
			}
			catch (IOException e)
			{
				for (String l : lines)
				{
					System.out.println(l);
				}
			}
		}
	}

	private void rotate()
	{
		for (int i = maxCount - 1; i >= 1; i--)
		{
			File from = new File(file.getPath() + "." + i);
			if (from.exists())
			{
				File to = new File(file.getPath() + "." + (i + 1));
				to.delete();
				from.renameTo(to);
			}
		}
		File first = new File(file.getPath() + ".1");
		first.delete();
		if (maxCount > 0)
		{
			file.renameTo(first);
		}
		else
		{
			file.delete();
		}
	}

	/**
	 * Ends the writer thread after it has written what is queued.
	 */
	public void stop()
	{
		stopped = true;
		synchronized (queue)
		{
			queue.notifyAll();
		}
	}

	/**
	 * Writes what is queued and stops; later lines go to standard output.
	 */
	public void close()
	{
		stop();
		flush();
		synchronized (queue)
		{
			closed = true;
		}
	}
}
