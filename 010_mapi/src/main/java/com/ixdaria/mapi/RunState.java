package com.ixdaria.mapi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A step that the destination tasks of one backup share: the first task to reach it runs its
 * start (shouldStart), the last one to finish it runs its end (shouldEnd). The tasks taking part
 * are counted from a live list of ids, so a task added later is waited for too; a task that
 * leaves (clear) is no longer waited for, and runs the end if it is the last. Once terminated,
 * the step neither starts nor ends.
 */
public class RunState
{
	/** The states over each id list, so one call can terminate them all. */
	private static final Map registry = new IdentityHashMap();

	protected final List ids;
	private final Set started = new HashSet();
	private final Set ended = new HashSet();
	private final Set cleared = new HashSet();
	private boolean endDone = false;
	private String terminateReason = null;
	private Object[] args;

	public RunState(List ids)
	{
		this.ids = ids;
		synchronized (registry)
		{
			List states = (List) registry.get(ids);
			if (states == null)
			{
				states = new ArrayList();
				registry.put(ids, states);
			}
			states.add(this);
		}
	}

	/** How many tasks take part in the step. */
	protected int getExpectedCount()
	{
		synchronized (ids)
		{
			return ids.size();
		}
	}

	public synchronized boolean shouldStart(String dstinfo, String tag)
	{
		if (terminateReason != null)
			return false;
		boolean first = started.isEmpty();
		started.add(dstinfo);
		return first;
	}

	public synchronized boolean shouldEnd(String dstinfo, String tag)
	{
		if (terminateReason != null || endDone)
			return false;
		ended.add(dstinfo);
		if (ended.size() + cleared.size() >= getExpectedCount())
		{
			endDone = true;
			return true;
		}
		return false;
	}

	/**
	 * The task leaves the step: the others no longer wait for it. Returns true when it is the last
	 * one of a started step, so that it runs the step's end.
	 */
	public synchronized boolean clear(String dstinfo, String tag)
	{
		if (!ended.contains(dstinfo))
			cleared.add(dstinfo);
		if (terminateReason != null || endDone || started.isEmpty() || ended.size() + cleared.size() < getExpectedCount())
			return false;
		endDone = true;
		return true;
	}

	public synchronized void reset()
	{
		started.clear();
		ended.clear();
		cleared.clear();
		endDone = false;
		terminateReason = null;
	}

	public synchronized boolean isTerminated()
	{
		return terminateReason != null;
	}

	public synchronized String getTerminateReason()
	{
		return terminateReason;
	}

	public synchronized Object[] getArgs()
	{
		return args;
	}

	public synchronized void setArgs(Object[] args)
	{
		this.args = args;
	}

	synchronized void terminate(String reason)
	{
		terminateReason = reason == null ? "" : reason;
	}

	/**
	 * Terminates every step over the id list.
	 */
	public static void terminateAll(List ids, String reason, String tag)
	{
		List states;
		synchronized (registry)
		{
			states = (List) registry.get(ids);
			states = states == null ? new ArrayList() : new ArrayList(states);
		}
		for (Iterator it = states.iterator(); it.hasNext();)
			((RunState) it.next()).terminate(reason);
	}
}
