package com.ixdaria.gwsbackup;

import java.io.File;
import java.io.IOException;

/**
 * Keeps one instance of a service running per home: while it runs it touches
 * <code>&lt;home&gt;/&lt;IPC dir&gt;/running</code> every few seconds, and it stops the service
 * when a <code>stop</code> file appears beside it.
 */
public class InstanceMonitor extends Thread
{
	public static final String IPC_DIR = "ipc" + File.separator + "cbs";

	/**
	 * A running file older than this is left over from an instance that has ended.
	 */
	private static final long STALE_MS = 15 * 1000L;

	private static final long POLL_MS = 2000L;

	protected final File ipcDir;

	private volatile boolean terminated = false;

	public InstanceMonitor(File homeDir)
	{
		this(homeDir, IPC_DIR);
	}

	protected InstanceMonitor(File homeDir, String ipcDir)
	{
		super("[InstanceMonitor]");
		this.ipcDir = new File(homeDir, ipcDir);
	}

	public File getRunningFile()
	{
		return new File(ipcDir, "running");
	}

	public File getStopFile()
	{
		return new File(ipcDir, "stop");
	}

	/**
	 * True if another instance keeps the running file fresh.
	 */
	public boolean isRunning()
	{
		File f = getRunningFile();
		return f.exists() && System.currentTimeMillis() - f.lastModified() < STALE_MS;
	}

	@Override
	public void run()
	{
		File running = getRunningFile();
		File stop = getStopFile();
		ipcDir.mkdirs();
		stop.delete();
		try
		{
			while (!terminated)
			{
				if (stop.exists())
				{
					stop.delete();
					onStop();
					break;
				}
				touch(running);
				synchronized (this)
				{
					if (terminated)
					{
						break;
					}
					wait(POLL_MS);
				}
			}
		}
		catch (InterruptedException e)
		{
			// ends the monitor
		}
		finally
		{
			running.delete();
		}
	}

	private static void touch(File f)
	{
		try
		{
			if (!f.exists())
			{
				f.createNewFile();
			}
			f.setLastModified(System.currentTimeMillis());
		}
		catch (IOException e)
		{
			// the next round tries again
		}
	}

	/**
	 * Ends the monitor without calling {@link #onStop()}.
	 */
	public void terminate()
	{
		terminated = true;
		synchronized (this)
		{
			notifyAll();
		}
	}

	/**
	 * Called when a stop file asks the service to stop.
	 */
	protected void onStop()
	{
	}
}
