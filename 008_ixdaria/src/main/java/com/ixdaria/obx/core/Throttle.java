package com.ixdaria.obx.core;

/** Counts the bytes a job moves per interval over its last slots intervals; in debug mode each finished interval's count is printed. */
public class Throttle
{
	private final long intervalMillis;
	private final long[] counts;
	private final boolean debug;
	private long slotStart = System.currentTimeMillis();
	private int current = 0;
	private boolean stopped = false;

	public Throttle(long intervalMillis, int slots, boolean debug)
	{
		this.intervalMillis = intervalMillis;
		this.counts = new long[Math.max(1, slots)];
		this.debug = debug;
	}

	public synchronized void add(long bytes)
	{
		if (stopped)
			return;
		roll();
		counts[current] += bytes;
	}

	/** Takes no more counts. */
	public synchronized void stop(boolean graceful)
	{
		stopped = true;
	}

	private void roll()
	{
		long now = System.currentTimeMillis();
		if (now - slotStart >= intervalMillis * counts.length)
		{
			java.util.Arrays.fill(counts, 0);
			slotStart = now;
			return;
		}
		while (now - slotStart >= intervalMillis)
		{
			if (debug && counts[current] > 0)
				System.out.println("[Throttle] " + counts[current] + " bytes in " + intervalMillis + " ms");
			current = (current + 1) % counts.length;
			counts[current] = 0;
			slotStart += intervalMillis;
		}
	}
}
