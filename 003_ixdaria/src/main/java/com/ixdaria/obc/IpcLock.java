package com.ixdaria.obc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;

/**
 * A status file that processes share (e.g. "running" of a job, "stop" for a stop request).
 * It is active while it exists and, with a timeout, while it was written within the timeout:
 * the owner rewrites it to show it is alive. Writes hold a file lock, so a reader never sees
 * half a status.
 */
public class IpcLock
{
	private final File file;
	private final long timeout;

	/** A lock that stays active as long as its file exists. */
	public IpcLock(File file)
	{
		this(file, -1L);
	}

	/** A lock that is active while its file was written within timeout milliseconds. */
	public IpcLock(File file, long timeout)
	{
		this.file = file;
		this.timeout = timeout;
	}

	public File getFile()
	{
		return file;
	}

	public boolean isActive()
	{
		if (!file.exists())
		{
			return false;
		}
		return timeout < 0 || System.currentTimeMillis() - file.lastModified() < timeout;
	}

	/** Writes the status as the file's first line. */
	public void write(String status) throws IOException
	{
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			FileChannel ch = out.getChannel();
			FileLock lock = ch.lock();
			try
			{
				out.write((status + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			finally
			{
				lock.release();
			}
		}
		finally
		{
			out.close();
		}
	}

	/** Marks the file as written now, creating it empty when it is missing. */
	public void touch() throws IOException
	{
		if (!file.exists())
		{
			write("");
		}
		else if (!file.setLastModified(System.currentTimeMillis()))
		{
			throw new IOException("Cannot touch " + file);
		}
	}

	/** Removes the file, ending the status. */
	public void release() throws IOException
	{
		if (file.exists() && !file.delete() && file.exists())
		{
			throw new IOException("Cannot delete " + file);
		}
	}
}
