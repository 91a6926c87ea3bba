/*
 * Keeps one activity monitor per backup set, keyed by the set's ID in a static map guarded by a
 * static lock, and reports whether the machine has been quiet enough to count as idle. Each
 * console builds an ActivityWindow and starts an ActivityFigureFiller thread. That thread samples
 * native figures every samplePeriodMs and feeds them to the window, and isActive returns the
 * window's latest overall verdict. loadDLL loads the 32- or 64-bit native library and then the
 * function pointers that PlatformNativeApiCaller uses. shutdownAll stops every console and then
 * releases the shared monitors.
 */
package com.ixdaria.obc.core.idlebkp;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.core.bset.rpc.TransferRateMonitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ActivityConsole
{
	private String label;
	private ActivityWindow window;
	private int samplePeriodMs = 1000;
	private long cpuWindowSize;
	private long networkWindowSize;
	private long diskWindowSize;
	/**
	 * Read once at class load; equalsIgnoreCase means "TRUE" or "True" also turns debug output on.
	 */
	private static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.idlebkp.ActivityConsole.debug"));
	private static boolean dllLoaded = false;
	private static final Object lock = new Object();
	/**
	 * Maps backup set ID to console. Insertion order is kept, so shutdownAll stops consoles in the
	 * order they were created.
	 */
	private static HashMap consoles = new LinkedHashMap();

	/**
	 * Returns at once after a full success. Load failures from System.loadLibrary are wrapped in
	 * ActivityLoadException with the library name, and any platform other than supported Windows
	 * always throws.
	 */
	public static void loadDLL() throws ActivityLoadException
	{
		if (dllLoaded)
		{
			return;
		}

		dllLoaded = false;

		if (Platform.isWindows && !Platform.isUnsupportedWindows)
		{
			String libName;
			if (Platform.is64Bit)
			{
				libName = "ComputerActivityObserver64";
			}
			else
			{
				libName = "ComputerActivityObserver32";
			}

			try
			{
				if (debug)
				{
					System.out.println(DebugUtil.getLogPrefix() + " [ActivityConsole.loadDLL] Loading [" + libName + ".dll]");
				}

				System.loadLibrary(libName);
			}
			catch(SecurityException se)
			{
				String e = se.getMessage();
				if (debug)
				{
					System.out.println(DebugUtil.getLogPrefix() + " [ActivityConsole.loadDLL][SecurityException] " + e);
					se.printStackTrace();
				}

				throw new ActivityLoadException(libName);
			}
			catch(UnsatisfiedLinkError ule)
			{
				String e = ule.getMessage();
				if (debug)
				{
					System.out.println(DebugUtil.getLogPrefix() + " [ActivityConsole.loadDLL][UnsatisfiedLinkError] " + e);
					ule.printStackTrace();
				}

				throw new ActivityLoadException(libName);
			}

			dllLoaded = true;
			// dllLoaded stays true only if loadFuncPointers returns 0. Otherwise it ends false
			// without an exception, and the next call tries the whole load again.
			boolean pointersLoaded = (PlatformNativeApiCaller.loadFuncPointers() == 0);
			dllLoaded = dllLoaded && pointersLoaded;

			if (debug)
			{
				System.out.println(DebugUtil.getLogPrefix() + " [ActivityConsole.loadDLL] Loaded " + libName + ".dll successfully");
			}
		}
		else
		{
			throw new ActivityLoadException("[ActivityConsole.loadDLL] Unsupported operating system");
		}
	}

	public static boolean isDllLoaded()
	{
		return dllLoaded;
	}

	/**
	 * With an existing console and at least one check enabled, the console is reconfigured in
	 * place and returned. With every check disabled it is stopped and removed, and null is
	 * returned. With no console yet, the work is handed to create.
	 */
	public static ActivityConsole acquire(BackupSet backupSet, BackupSetEvent evt)
	{
		synchronized (lock)
		{
			ActivityConsole console = (ActivityConsole) consoles.get(backupSet.getID());
			if (console != null)
			{
				if (backupSet.isCheckCpu() || backupSet.isCheckNetwork() || backupSet.isCheckDisk())
				{
					console.reconfigure(backupSet.isCheckCpu(), backupSet.getMaxCpu(), backupSet.isCheckNetwork(), backupSet.getMaxNetwork(), backupSet.isCheckDisk(), backupSet.getDiskMinutes());
					consoles.put(backupSet.getID(), console);
					return console;
				}
				else
				{
					release(backupSet);
					return null;
				}
			}
			else
			{
				return create(backupSet, evt);
			}
		}
	}

	/**
	 * Returns null when no check is enabled. When a console already exists for the ID it is
	 * returned unchanged rather than replaced, so each ID has at most one filler thread.
	 */
	public static ActivityConsole create(BackupSet backupSet, BackupSetEvent evt)
	{
		synchronized (lock)
		{
			if (backupSet.isCheckCpu() || backupSet.isCheckNetwork() || backupSet.isCheckDisk())
			{

				if (consoles.containsKey(backupSet.getID()))
				{
					return (ActivityConsole) consoles.get(backupSet.getID());
				}
				ActivityConsole newConsole = null;
				// For example ID 5 gives the label "#5", which is used only in the filler's debug
				// lines.
				String label = "#"+ backupSet.getID();
				newConsole = new ActivityConsole(label, backupSet.isCheckCpu(), backupSet.getMaxCpu(), backupSet.isCheckNetwork(), backupSet.getMaxNetwork(), backupSet.isCheckDisk(), backupSet.getDiskMinutes(), evt);
				consoles.put(backupSet.getID(), newConsole);
				return newConsole;
			}
			else
			{
				return null;
			}
		}
	}


	/**
	 * Stops the filler thread before dropping the entry. It takes no lock itself, and acquire
	 * calls it while already holding the lock.
	 */
	public static void release(BackupSet backupSet)
	{
		ActivityConsole console = (ActivityConsole) consoles.get(backupSet.getID());
		if (console != null)
		{
			console.stop();
			consoles.remove(backupSet.getID());
		}
	}

	/**
	 * Console threads are stopped before the shared TransferRateMonitor and the native caller they
	 * read from are shut down.
	 */
	public static void shutdownAll()
	{
		Iterator consoleIterator = consoles.values().iterator();
		while (consoleIterator.hasNext())
		{
			ActivityConsole console = (ActivityConsole) consoleIterator.next();
			if (console != null)
			{
				console.stop();
			}
		}
		consoles.clear();
		TransferRateMonitor.stop();
		PlatformNativeApiCaller.release();
	}

	public ActivityConsole(String label, boolean checkCpu, long maxCpu, boolean checkNetwork, long maxNetwork, boolean checkDisk, int minDisk, BackupSetEvent evt)
	{
		// Uses a 1.0 second period with 60 for CPU and 2 for network. At 1000 ms these give
		// windows of 60 and 2 samples.
		this(label, 1.0, checkCpu, maxCpu, 60, checkNetwork, maxNetwork, 2, checkDisk, minDisk, evt);
	}

	public ActivityConsole(String label, double samplePeriod, boolean checkCpu, long maxCpu, int cpuMinutes, boolean checkNetwork, long maxNetwork, int networkMinutes, boolean checkDisk, int diskMinutes, BackupSetEvent evt)
	{
		this.label = label;
		this.cpuWindowSize = cpuMinutes;
		this.networkWindowSize = networkMinutes;
		this.diskWindowSize = diskMinutes;
		// Must be set before the toSampleCount calls below, since they divide by it. For example
		// 1.0 becomes 1000 ms.
		this.samplePeriodMs = (int) (samplePeriod * 1000);
		window = new ActivityWindow(checkCpu, maxCpu, toSampleCount(cpuMinutes), checkNetwork, maxNetwork, toSampleCount(networkMinutes), checkDisk, toSampleCount(diskMinutes));
		filler = new ActivityFigureFiller(this, window);
		// Sampling starts inside the constructor, so a console is live as soon as create returns
		// it.
		startFiller();
	}


	public void stop()
	{
		filler.stop();
	}

	ActivityFigureFiller filler = null;


	/**
	 * Computes round(minutes × 1000 / samplePeriodMs), with a floor of 1. With a 1000 ms period, 2
	 * gives 2. With a 1500 ms period, 2 gives round(1.33) = 1, and 0 is raised to 1.
	 */
	private int toSampleCount(long minutes)
	{
		int x = (int) Math.round((minutes * 1000.0) / samplePeriodMs);
		if (x <= 0)
		{
			x = 1;
		}
		return x;
	}

	public boolean isActive()
	{
		return window.isActive();
	}


	private void startFiller()
	{
		new Thread(filler, "ActivityFigureFiller").start();
	}

	/**
	 * Replaces the whole window, so all history is dropped and isActive is false until the new
	 * windows fill. CPU and network keep the lengths from construction, and only the disk length
	 * and the limits change.
	 */
	public void reconfigure(boolean checkCpu, long maxCpu, boolean checkNetwork, long maxNetwork, boolean checkDisk, int diskMinutes)
	{
		window = new ActivityWindow(checkCpu, maxCpu, toSampleCount(cpuWindowSize), checkNetwork, maxNetwork, toSampleCount(networkWindowSize), checkDisk, toSampleCount(diskMinutes));
		filler.setWindow(window);
	}

	static boolean isDebug()
	{
		return debug;
	}

	/**
	 * This and the accessor below let the filler read private console state.
	 */
	static String getLabel(ActivityConsole console)
	{
		return console.label;
	}

	static int getSamplePeriodMs(ActivityConsole console)
	{
		return console.samplePeriodMs;
	}
}
