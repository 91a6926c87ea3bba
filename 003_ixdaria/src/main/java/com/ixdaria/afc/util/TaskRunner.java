package com.ixdaria.afc.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs queued tasks on a fixed number of worker threads, in the order they were added. getTasks
 * lists the tasks that are queued or running; a task leaves the list when it ends. While
 * suspended, the workers start no new task. shutdown (or stop) ends the workers.
 */
public class TaskRunner
{
	private final String name;
	private final int threadCount;
	private final LinkedList<Object[]> queue = new LinkedList<>();
	private final List<Runnable> running = new ArrayList<>();
	private final List<Thread> workers = new ArrayList<>();
	private boolean suspended = false;
	private boolean shutdown = false;

	public TaskRunner(String name, int threadCount)
	{
		this.name = name;
		this.threadCount = Math.max(1, threadCount);
	}

	public TaskRunner(int threadCount)
	{
		this("TaskRunner", threadCount);
	}

	public int getThreadCount()
	{
		return threadCount;
	}

	/** Queues the task to run on a worker thread named after it. */
	public synchronized void addTask(Runnable task, String taskName)
	{
		if (shutdown)
			throw new IllegalStateException("[" + name + "] shut down");
		queue.add(new Object[] { task, taskName });
		if (workers.size() < threadCount && workers.size() < queue.size() + running.size())
		{
			Thread t = new Thread(this::work, name + "-" + (workers.size() + 1));
			t.setDaemon(true);
			workers.add(t);
			t.start();
		}
		notifyAll();
	}

	public void submit(Runnable task, String taskName)
	{
		addTask(task, taskName);
	}

	public void execute(Runnable task, String taskName)
	{
		addTask(task, taskName);
	}

	private void work()
	{
		while (true)
		{
			Object[] next = null;
			synchronized (this)
			{
				while (!shutdown && (suspended || (next = nextReady()) == null))
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						shutdown = true;
					}
				}
				if (shutdown && queue.isEmpty())
				{
					workers.remove(Thread.currentThread());
					notifyAll();
					return;
				}
				if (next == null && (next = nextReady()) == null)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						queue.clear();
					}
					continue;
				}
				queue.remove(next);
				running.add((Runnable) next[0]);
			}
			Thread me = Thread.currentThread();
			String old = me.getName();
			me.setName(String.valueOf(next[1]));
			try
			{
				((Runnable) next[0]).run();
			}
			catch (RuntimeException e)
			{
				System.err.println("[" + name + "] " + next[1] + ": " + e);
			}
			finally
			{
				me.setName(old);
				synchronized (this)
				{
					running.remove(next[0]);
					notifyAll();
				}
			}
		}
	}

	/** The first queued task that waits for no running task nor for one queued before it (QueueItem.matches). */
	private Object[] nextReady()
	{
		List<Object> before = new ArrayList<>(running);
		for (Object[] q : queue)
		{
			boolean waits = false;
			for (Object o : before)
				waits |= (q[0] instanceof QueueItem && o instanceof QueueItem && ((QueueItem) q[0]).matches((QueueItem) o));
			if (!waits)
				return q;
			before.add(q[0]);
		}
		return null;
	}

	/** The tasks queued or running, queued ones first in their order. */
	public synchronized List getTasks()
	{
		List list = new ArrayList();
		for (Object[] q : queue)
			list.add(q[0]);
		list.addAll(running);
		return list;
	}

	public synchronized List getActiveTasks()
	{
		return new ArrayList(running);
	}

	/** The number of tasks queued or running. */
	public synchronized int getActiveCount()
	{
		return queue.size() + running.size();
	}

	public synchronized void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
		notifyAll();
	}

	/**
	 * Takes no more tasks; with cancel the queued ones are dropped, with wait the call returns
	 * when the workers have ended.
	 */
	public void shutdown(boolean wait, boolean cancel)
	{
		List<Thread> ws;
		synchronized (this)
		{
			shutdown = true;
			suspended = false;
			if (cancel)
				queue.clear();
			notifyAll();
			ws = new ArrayList<>(workers);
		}
		if (!wait)
			return;
		for (Thread t : ws)
		{
			try
			{
				if (t != Thread.currentThread())
					t.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Waits until no task that owner handed in is queued or running. A runner serves the tasks of
	 * one owner, so that is when the runner is idle.
	 */
	public synchronized void waitFor(Object owner) throws InterruptedException
	{
		while (!queue.isEmpty() || !running.isEmpty())
			wait();
	}

	/** Waits until the tasks queued or running have ended; an interrupt ends the wait. */
	public synchronized void flush()
	{
		try
		{
			waitFor(this);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Drops the queued tasks and ends the workers when their running task returns. It does not
	 * wait for them: it is called from event handlers while the running tasks may be firing events.
	 */
	public void stop(boolean cancel)
	{
		shutdown(false, cancel);
	}
}
