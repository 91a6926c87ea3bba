/*
 * A thread that keeps a "running" flag file fresh in a home folder and watches a "stop" flag file
 * there. run() clears both flags and writes the running status, then every 2000 ms ends the loop
 * if the stop flag is set (calling onStop), else rewrites the running status when the file is
 * missing or 60 s old. The loop also ends after stopRunning2, and both flags are cleared on the
 * way out. Subclasses hook in through onStop, onError and the file-name methods, while isRunning2,
 * writeStopStatus and the read methods let callers inspect or steer a job through the same files.
 */
package com.ixdaria.obcs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class IpcThread extends Thread
{
	/**
	 * Minimum gap between forced garbage collections; because lastGcTime is static, the gap holds
	 * across all IpcThread instances in the JVM, not per thread.
	 */
	private final static long GC_INTERVAL = 30000L;
	private static long lastGcTime = 0L;

	/**
	 * Set by stopRunning2 from another thread and read only after each sleep in run().
	 */
	private boolean stopRequested = false;
	private Sleeper sleeper = new Sleeper();

	protected File home;
	private File runningFile, stopFile;
	private FlagFile runningFlag, stopFlag;
	private String runningStatus;
	/**
	 * Evaluated once at class load from DebugLog.enabled or the system property, so setting the
	 * property later has no effect.
	 */
	public static final boolean DEBUG = DebugLog.enabled || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.ipc.IpcThread.debug"));
	protected Logger logger;

	public IpcThread(String sThreadName, File ipcHome, String runningStatus, Logger logger)
	{
		super(sThreadName);
		this.logger = logger;
		init2(ipcHome, runningStatus);
	}

	private void init2(File ipcHome, String runningStatus)
	{
		if (DEBUG)
		{
			log(DebugLog.format("IpcThread", "init(File, String)", getName() + " Start initialization. fIpcHome:" + (ipcHome == null ? null : ipcHome.getAbsolutePath()) + ", sRunningStatus:" + runningStatus));
		}
		// A null home is replaced by an empty path so later File construction never receives null.
		if (ipcHome == null)
		{
			ipcHome = new File("");
		}
		this.home = ipcHome;
		if (!ipcHome.exists())
		{
			FileUtil.createDirectories(ipcHome, false);
		}
		// The home folder and its parent are both set to mode 755 recursively, unless chmod is
		// disabled or unsupported in Settings.
		chmodRecursive(ipcHome);
		chmodRecursive(ipcHome.getParentFile());
		this.runningStatus = runningStatus;
		if (DEBUG)
		{
			log(DebugLog.format("IpcThread", "init(File, String)", getName() + " Finished initialization."));
		}
	}

	public void run()
	{
		try
		{
			// Clears stale flags left by an earlier run before writing a fresh status; without
			// this an old stop file would end the loop on the first pass.
			resetFlags(runningStatus);
			while (true)
			{
				// Exceptions from one pass are dropped so a failed file write does not end the
				// thread; the next pass retries.
				try
				{
					// The stop flag is checked before the refresh, so a stop request wins over
					// keeping the running file fresh.
					if (isStopped2())
					{
						onStop();
						break;
					}

					long now = System.currentTimeMillis();
					File file = getRunningFile();
					// Rewrites only when the file is missing or at least 60000 ms old; e.g. with
					// the 2000 ms sleep, a file written at t=0 is refreshed on the first pass at
					// or after t=60000.
					if (!file.exists() || (now - file.lastModified() >= 60000L))
					{
						writeRunningStatus(runningStatus);
					}

					// With lastGcTime starting at 0, the first pass in the JVM always qualifies;
					// afterwards a collection runs at most once per 30000 ms.
					if (now - GC_INTERVAL >= lastGcTime)
					{
						System.gc();
						System.runFinalization();
						lastGcTime = now;
					}
				}
				catch (Exception e)
				{
					// do nothing
				}

				// stopRequested is checked only after the sleep; stopRunning2 also calls
				// sleeper.wakeUp.
				sleeper.sleep(2000L);
				if (stopRequested)
				{
					break;
				}

			}
		}
		catch (Throwable t)
		{
			if (DEBUG)
			{
				log(DebugLog.format("IpcThread", "run()", getName() + " Error:" + t.getMessage()));
				t.printStackTrace();
			}
			// Reached when resetFlags throws or a Throwable other than an Exception, such as an
			// Error, escapes the loop, since per-pass Exceptions are caught inside.
			onError(t);
		}
		finally
		{
			// Both flags are cleared on every exit path, whether by stop file, stopRunning2 or
			// error; failures to clear are swallowed.
			releaseRunningFlag();
			releaseStopFlag();
		}
	}

	protected void onStop()
	{
	}

	protected void onError(Throwable t)
	{
	}

	protected void log(String msg)
	{
		if (logger != null)
		{
			logger.info(msg);
		}
		else
		{
			System.out.println(msg);
		}
	}

	// Running Status

	protected String getRunningFileName()
	{
		return "running";
	}

	public String readRunningStatus() throws IOException
	{
		return readFirstLine(getRunningFile());
	}

	// Stop Status
	protected String getStopFileName()
	{
		return "stop";
	}

	public String readStopStatus() throws IOException
	{
		return readFirstLine(getStopFile());
	}

	// Common

	protected String readFirstLine(File ipcFile) throws IOException
	{
		// A missing file throws FileNotFoundException from FileReader before the try, so nothing
		// is left open; an empty file returns null from readLine.
		BufferedReader br = new BufferedReader(new FileReader(ipcFile));
		String line = "";
		try
		{
			line = br.readLine();
		}
		finally
		{
			br.close();
		}
		return line;
	}

	// Running Status
	public File getRunningFile()
	{
		// The File is built on first use and cached, so getRunningFileName is consulted only once
		// per instance.
		if (this.runningFile != null)
		{
			return this.runningFile;
		}
		this.runningFile = new File(home, getRunningFileName());
		return this.runningFile;
	}

	protected FlagFile getRunningFlag()
	{
		if (this.runningFlag != null)
		{
			return this.runningFlag;
		}
		// 61000 ms is one second above the 60000 ms age at which run() rewrites the running file.
		this.runningFlag = new FlagFile(getRunningFile(), 61000L);
		return this.runningFlag;
	}

	// Stop Status
	protected File getStopFile()
	{
		if (this.stopFile != null)
		{
			return this.stopFile;
		}
		this.stopFile = new File(home, getStopFileName());
		return this.stopFile;
	}
	
	protected FlagFile getStopFlag()
	{
		if (this.stopFlag != null)
		{
			return this.stopFlag;
		}
		this.stopFlag = new FlagFile(getStopFile());
		return this.stopFlag;
	}

	public void stopRunning2()
	{
		if (DEBUG)
		{
			log(DebugLog.format("IpcThread", "stopRunning()", getName() + " Stop Running"));
		}
		stopRequested = true;
		sleeper.wakeUp();
	}

	public boolean isRunning2()
	{
		boolean isRunning = getRunningFlag().isSet();
		if (DEBUG)
		{
			log(DebugLog.format("IpcThread", "isRunning()", getName() + " bIsRunning:" + isRunning));
		}
		return isRunning;
	}

	protected boolean isStopped2()
	{
		boolean isStopped = getStopFlag().isSet();

		if (DEBUG)
		{
			log(DebugLog.format("IpcThread", "isStopped()", getName() + " bIsStopped:" + isStopped));
		}

		return isStopped;
	}

	protected void releaseRunningFlag()
	{
		try
		{
			getRunningFlag().clear();
		}
		catch (IOException e)
		{
			// Do nothing
		}
		return;
	}

	protected void releaseStopFlag()
	{
		try
		{
			getStopFlag().clear();
		}
		catch (IOException e)
		{
			// Do nothing
		}
		return;
	}

	protected void resetFlags(String runningStatus) throws IOException
	{
		try
		{
			getRunningFlag().clear();
			getStopFlag().clear();
		}
		catch (IOException e)
		{
			// Do nothing
		}
		writeRunningStatus(runningStatus);
	}

	protected void writeRunningStatus(String runningStatus) throws IOException
	{
		// Null and empty status are treated alike and use the set() form without text.
		if (runningStatus == null || "".equals(runningStatus))
		{
			getRunningFlag().set();
		}
		else
		{
			getRunningFlag().set(runningStatus);
		}
	}

	protected void chmodRecursive(File file)
	{
		if ((file == null) || Settings.chmodDisabled || Settings.chmodUnsupported)
		{
			return;
		}
		try
		{
			// Runs /bin/chmod -R 755 on the canonical path; output is read to end of stream before
			// waitFor so a full pipe cannot block the child, and any failure is ignored.
			String[] command = { "/bin/chmod", "-R", "755", file.getCanonicalPath() };
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			try
			{
				// chmod reads no input, so its stdin is closed at once.
				p.getOutputStream().close();
				InputStream in = p.getInputStream();
				byte[] buf = new byte[1024];
				while (in.read(buf) != -1)
				{
				}
				p.waitFor();
			}
			finally
			{
				p.getInputStream().close();
				p.getErrorStream().close();
				p.getOutputStream().close();
			}
		}
		catch (Throwable t)
		{
			// Do nothing
		}
	}

	/**
	 * Setting this flag makes the loop in run() end on its next pass, where onStop can read the
	 * text back through readStopStatus.
	 */
	public void writeStopStatus(String runningStatus) throws IOException
	{
		if (runningStatus == null || "".equals(runningStatus))
		{
			getStopFlag().set();
		}
		else
		{
			getStopFlag().set(runningStatus);
		}
	}
}
