package com.ixdaria.afc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks on at most a fixed number of threads, one new thread per task. execute waits for a
 * free slot when asked to; shutdown stops taking tasks and can wait for the running ones.
 */
public class ThreadPool
{
	private final int maxThreads;
	private final List<Thread> running = new ArrayList<>();
	private boolean shutdown = false;

	public ThreadPool(int maxThreads)
	{
		this.maxThreads = Math.max(1, maxThreads);
	}

	/** Runs the task on its own thread, waiting for a free slot first. */
	public void execute(Runnable task, String name)
	{
		execute(task, name, true);
	}

	/**
	 * Runs the task on its own thread named name. With waitForSlot a full pool makes the caller
	 * wait; without it the task starts at once even when the pool is full.
	 */
	public synchronized void execute(final Runnable task, String name, boolean waitForSlot)
	{
		while (waitForSlot && !shutdown && running.size() >= maxThreads)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
		if (shutdown)
			return;
		Thread t = new Thread(name)
		{
			public void run()
			{
				try
				{
					task.run();
				}
				finally
				{
					finished(this);
				}
			}
		};
		running.add(t);
		t.start();
	}

	private synchronized void finished(Thread t)
	{
		running.remove(t);
		notifyAll();
	}

	public synchronized int getActiveCount()
	{
		return running.size();
	}

	public int getRunningCount()
	{
		return getActiveCount();
	}

	public synchronized void setShutdown(boolean shutdown)
	{
		this.shutdown = shutdown;
		notifyAll();
	}

	public synchronized boolean isShutdown()
	{
		return shutdown;
	}

	/** Wakes the callers waiting in execute, e.g. after setShutdown. */
	public synchronized void wakeUp(Object reason)
	{
		notifyAll();
	}

	/**
	 * Takes no more tasks; with interrupt the running threads are interrupted, with wait the call
	 * returns when they have ended.
	 */
	public void shutdown(boolean wait, boolean interrupt)
	{
		List<Thread> threads;
		synchronized (this)
		{
			shutdown = true;
			notifyAll();
			threads = new ArrayList<>(running);
		}
		for (Thread t : threads)
		{
			if (interrupt)
				t.interrupt();
		}
		if (!wait)
			return;
		for (Thread t : threads)
		{
			try
			{
				t.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
