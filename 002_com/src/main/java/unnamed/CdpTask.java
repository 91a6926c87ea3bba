/*
 * run keeps one CDP child process at a time and starts a daemon thread that moves queued changes
 * into the file. addChangeInfo and that thread share the pending list, whose monitor also times
 * the restart wait. stop sets the flag, destroys the current child and notifies the monitor so
 * that both loops end.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Continuous data protection of cbs: it keeps the CDP program (<code>RunCDP APP_HOME</code>)
 * running as a child process, restarting it when it ends, and queues the file changes reported
 * to it in <code>APP_HOME/ipc/cdp/changes</code> (one "action TAB type TAB file" line each), which
 * the CDP program picks up.
 */
public class CdpTask implements Runnable
{
	public static final String MAIN_CLASS = System.getProperty("cbs.cdp.mainClass", "com.ixdaria.obc.core.bset.file.cdp.RunCDP");

	private static final long RESTART_DELAY = 60 * 1000L;

	private final cbs service;

	private final File appHome;

	private final File queueFile;

	private final List<String> pending = new ArrayList<String>();

	private volatile boolean stopped = false;

	private volatile Process process = null;

	public CdpTask(cbs service, String sAppHome)
	{
		this.service = service;
		this.appHome = new File(sAppHome);
		this.queueFile = new File(new File(new File(appHome, "ipc"), "cdp"), "changes");
	}

	/**
	 * Queues one change for the CDP program.
	 */
	public void addChangeInfo(String action, String identifier, byte type)
	{
		synchronized (pending)
		{
			// For action "add", type 1 and file "/a", the line is add, a tab, 1, a tab, /a.
			pending.add(action + "\t" + type + "\t" + identifier);
			// Wakes the writer. It also wakes the restart wait in run, which then waits again for
			// the time left.
			pending.notifyAll();
		}
	}

	@Override
	public void run()
	{
		Thread writer = new Thread(this::writeQueue, "cbs.CDP.queue");
		writer.setDaemon(true);
		writer.start();
		while (!stopped)
		{
			try
			{
				// Starts the same Java executable and class path as this process, or plain java
				// when the command is not known.
				ProcessBuilder pb = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp",
						System.getProperty("java.class.path"), MAIN_CLASS, appHome.getAbsolutePath());
				// With stderr merged, the one reader below drains all of the output, so the child
				// does not block on a full pipe.
				pb.redirectErrorStream(true);
				Process p = pb.start();
				p.getOutputStream().close();
				process = p;
				try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
				{
					String line;
					while ((line = r.readLine()) != null)
					{
						service.logInfo("[CDP] " + line);
					}
				}
				int exit = p.waitFor();
				if (!stopped)
				{
					service.logInfo("[CDP] CDP ended with exit code " + exit + ", restart in " + RESTART_DELAY / 1000 + " seconds");
				}
			}
			catch (Exception e)
			{
				service.logError("[CDP] " + e.getMessage());
			}
			// Waits RESTART_DELAY on the pending monitor, and only stop ends this wait early.
			synchronized (pending)
			{
				long until = System.currentTimeMillis() + RESTART_DELAY;
				long left;
				while (!stopped && (left = until - System.currentTimeMillis()) > 0)
				{
					try
					{
						pending.wait(left);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
		}
	}

	private void writeQueue()
	{
		while (!stopped)
		{
			List<String> lines;
			synchronized (pending)
			{
				while (pending.isEmpty() && !stopped)
				{
					try
					{
						pending.wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				// Copies and clears under the lock so the file is written outside it and
				// addChangeInfo never waits on disk I/O.
				lines = new ArrayList<String>(pending);
				pending.clear();
			}
			queueFile.getParentFile().mkdirs();
			// Opens the file in append mode, so earlier lines in it are kept.
			try (Writer w = new FileWriter(queueFile, StandardCharsets.UTF_8, true))
			{
				for (String l : lines)
				{
					w.write(l);
					w.write(System.lineSeparator());
				}
			}
			catch (IOException e)
			{
				// The batch already taken from pending is dropped, and the loop goes back to
				// waiting for new changes.
				service.logError("[CDP] Cannot queue changes: " + e.getMessage());
			}
		}
	}

	public void stop()
	{
		// The flag is set before destroy and notify so that woken loops see it and end. Destroying
		// the child ends its output, so readLine in run returns null.
		stopped = true;
		Process p = process;
		if (p != null)
		{
			p.destroy();
		}
		synchronized (pending)
		{
			pending.notifyAll();
		}
	}
}
