package com.ixdaria.obc.core.idlebkp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;

/**
 * Stand-in for the binding to the ComputerActivityObserver DLL (Windows only), which reports how
 * busy the computer is. This one reads the same figures from Linux's /proc: figures[0] CPU use in
 * percent, [2] network bytes a second, [3] the disk sector counter (unchanged while the disks are
 * idle), [4] the CPU use of this process in percent; [1] is unused.
 * With -Dstubs.cdp.activity=FILE the figures come from that file instead: "CPU NETWORK DISK" (the
 * first three figures, whitespace-separated), so a user or a test sets how busy the computer is.
 */
public class PlatformNativeApiCaller
{
	private static PlatformNativeApiCaller instance;

	private long lastBusy = -1, lastTotal = -1, lastNetBytes = -1, lastNetTime;

	public static synchronized PlatformNativeApiCaller getInstance()
	{
		if (instance == null)
		{
			instance = new PlatformNativeApiCaller();
		}
		return instance;
	}

	/** 0 when the figures can be read. */
	public static int loadFuncPointers()
	{
		return new File("/proc/stat").canRead() ? 0 : -1;
	}

	public static void release()
	{
	}

	public synchronized void readFigures(long[] figures)
	{
		try
		{
			String given = System.getProperty("stubs.cdp.activity");
			if (given != null)
			{
				String[] f = firstLine(given).trim().split("\\s+");
				figures[0] = Long.parseLong(f[0]);
				figures[2] = Long.parseLong(f[1]);
				figures[3] = Long.parseLong(f[2]);
				figures[4] = 0;
				return;
			}
			String[] cpu = firstLine("/proc/stat").trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < cpu.length; i++)
			{
				total += Long.parseLong(cpu[i]);
			}
			long idle = Long.parseLong(cpu[4]) + (cpu.length > 5 ? Long.parseLong(cpu[5]) : 0);
			long busy = total - idle;
			figures[0] = lastTotal < 0 || total == lastTotal ? 0 : 100 * (busy - lastBusy) / (total - lastTotal);
			lastBusy = busy;
			lastTotal = total;

			long net = 0;
			try (BufferedReader in = new BufferedReader(new FileReader("/proc/net/dev")))
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					int c = line.indexOf(':');
					if (c < 0 || line.substring(0, c).trim().equals("lo")) continue;
					String[] f = line.substring(c + 1).trim().split("\\s+");
					net += Long.parseLong(f[0]) + Long.parseLong(f[8]);
				}
			}
			long now = System.currentTimeMillis();
			figures[2] = lastNetBytes < 0 || now == lastNetTime ? 0 : (net - lastNetBytes) * 1000 / (now - lastNetTime);
			lastNetBytes = net;
			lastNetTime = now;

			long sectors = 0;
			try (BufferedReader in = new BufferedReader(new FileReader("/proc/diskstats")))
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					String[] f = line.trim().split("\\s+");
					if (f.length > 9) sectors += Long.parseLong(f[5]) + Long.parseLong(f[9]);
				}
			}
			figures[3] = sectors;

			double own = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuLoad();
			figures[4] = own < 0 ? 0 : Math.round(own * 100);
		}
		catch (IOException | RuntimeException e)
		{
			// unreadable figures count as a busy computer
			figures[0] = 100;
		}
	}

	private static String firstLine(String path) throws IOException
	{
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			return in.readLine();
		}
	}
}
