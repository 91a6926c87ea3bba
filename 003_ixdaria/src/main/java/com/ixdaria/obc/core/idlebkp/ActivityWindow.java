/*
 * Holds sliding histories of CPU, network and disk samples and a verdict list per metric, all
 * stored as strings and all guarded by one lock. Every addSample appends exactly one entry to each
 * of the eight lists, and trimming removes from all of them together, so the lists stay the same
 * length. activeFlags records, per sample, whether every enabled metric was quiet over its window.
 */
package com.ixdaria.obc.core.idlebkp;

import java.util.LinkedList;
import java.util.List;

public class ActivityWindow
{
	public final Object lock = new Object();
	public boolean checkCpu;
	public List cpuSamples;
	public long cpuThreshold;
	public int cpuWindow;
	public List cpuOk;

	public boolean checkNetwork;
	public List networkSamples;
	public long networkThreshold;
	public int networkWindow;
	public List networkOk;

	public boolean checkDisk;
	public List diskSamples;
	public int diskWindow;
	public List diskUnchanged;
	public List diskOk;

	public List activeFlags;

	/**
	 * The longest of the three windows, which is the number of entries the history keeps.
	 */
	private int maxWindow;

	public ActivityWindow(boolean checkCpu, long cpuThreshold, int cpuWindow,
						  boolean checkNetwork, long networkThreshold, int networkWindow,
						  boolean checkDisk, int diskWindow)
	{

		this.checkCpu = checkCpu;
		cpuSamples = new LinkedList();
		this.cpuThreshold = cpuThreshold;
		this.cpuWindow = cpuWindow;
		cpuOk = new LinkedList();

		this.checkNetwork = checkNetwork;
		networkSamples = new LinkedList();
		this.networkThreshold = networkThreshold;
		this.networkWindow = networkWindow;
		networkOk = new LinkedList();

		this.checkDisk = checkDisk;
		diskSamples = new LinkedList();
		this.diskWindow = diskWindow;
		diskUnchanged = new LinkedList();
		diskOk = new LinkedList();

		activeFlags = new LinkedList();

		updateMaxWindow();
	}

	;

	void updateMaxWindow()
	{
		synchronized (lock)
		{
			maxWindow = Math.max(cpuWindow, Math.max(networkWindow, diskWindow));
		}
	};


	public void addSample(long cpu, long network, long disk)
	{
		synchronized (lock)
		{
			// Trimming to maxWindow − 1 before appending caps each list at maxWindow. For example
			// with maxWindow 60, the lists shrink to 59 and then grow to 60.
			trimHistory();

			cpuSamples.add("" + cpu);
			evaluateCpu();

			networkSamples.add("" + network);
			evaluateNetwork();

			diskSamples.add("" + disk);
			evaluateDiskChange();
			evaluateDisk();

			evaluateOverall();
		}
	}

	/**
	 * True only when the last cpuWindow samples are all at or below cpuThreshold. For example with
	 * window 2 and threshold 10, samples 5, 12 give false and 5, 8 give true. Fewer samples than
	 * the window also give false.
	 */
	private void evaluateCpu()
	{
		if (cpuSamples.size() >= cpuWindow)
		{
			boolean ok = true;
			int idx = cpuSamples.size() - cpuWindow;
			for (int i = idx; i < cpuSamples.size(); i++)
			{
				long val = Long.parseLong((String) cpuSamples.get(i));
				if (val > cpuThreshold)
				{
					ok = false;
					break;
				}
			}
			cpuOk.add("" + ok);
		}
		else
		{
			cpuOk.add("false");
		}
	}

	private void evaluateNetwork()
	{
		if (networkSamples.size() >= networkWindow)
		{
			boolean ok = true;
			int idx = networkSamples.size() - networkWindow;
			for (int i = idx; i < networkSamples.size(); i++)
			{
				long val = Long.parseLong((String) networkSamples.get(i));
				if (val > networkThreshold)
				{
					ok = false;
					break;
				}
			}
			networkOk.add("" + ok);
		}
		else
		{
			networkOk.add("false");
		}
	}

	/**
	 * Compares the newest value with the one before it. The first sample has nothing to compare
	 * and records false.
	 */
	private void evaluateDiskChange()
	{
		if (diskSamples.size() < 2)
		{
			diskUnchanged.add("false");
		}
		else
		{
			int idx = diskSamples.size() - 1;
			long lastValue = Long.parseLong((String) diskSamples.get(idx - 1)); // prev value
			long currValue = Long.parseLong((String) diskSamples.get(idx)); //curr value
			boolean unchanged = (currValue == lastValue);
			diskUnchanged.add("" + unchanged);
		}
	}

	/**
	 * True only when the last diskWindow change flags are all true. Because a fresh window's first
	 * flag is always false, at least diskWindow + 1 samples are needed. For example with window 2,
	 * values 100, 100, 100 give flags false, true, true and the result true.
	 */
	private void evaluateDisk()
	{
		if (diskSamples.size() >= diskWindow)
		{
			boolean ok = true;
			int idx = diskUnchanged.size() - diskWindow;
			for (int i = idx; i < diskUnchanged.size(); i++)
			{
				boolean unchanged = "true".equals(diskUnchanged.get(i));
				if (!unchanged)
				{
					diskOk.add("false");
					ok = false;
					break;
				}
			}
			if (ok)
			{
				diskOk.add("true");
			}
		}
		else
		{
			diskOk.add("false");
		}
	}

	/**
	 * ANDs the newest verdict of each enabled metric. Those entries exist because each evaluator
	 * has just appended one, and with no metric enabled the result is true.
	 */
	private void evaluateOverall()
	{
		boolean ok = true;
		int idx;
		if (checkCpu)
		{
			idx = cpuOk.size() - 1;
			ok = ok && "true".equals(cpuOk.get(idx));
		}
		if (checkNetwork)
		{
			idx = networkOk.size() - 1;
			ok = ok && "true".equals(networkOk.get(idx));
		}
		if (checkDisk)
		{
			idx = diskOk.size() - 1;
			ok = ok && "true".equals(diskOk.get(idx));
		}

		activeFlags.add("" + ok);

	}


	private void trimHistory()
	{
		int limit = maxWindow - 1;
		// cpuSamples stands in for every list's size, which holds because they all grow and shrink
		// in step.
		while (cpuSamples.size() > limit)
		{
			cpuSamples.remove(0);
			cpuOk.remove(0);
			networkSamples.remove(0);
			networkOk.remove(0);
			diskSamples.remove(0);
			diskUnchanged.remove(0);
			diskOk.remove(0);
			activeFlags.remove(0);
		}
	}

	/**
	 * Returns false before the first sample.
	 */
	public boolean isActive()
	{
		synchronized (lock)
		{
			int lastIdx = activeFlags.size() - 1;
			if (lastIdx >= 0)
			{
				return "true".equals(activeFlags.get(lastIdx));
			}
		}
		return false;
	}
}
