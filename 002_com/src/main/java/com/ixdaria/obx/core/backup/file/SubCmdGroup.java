package com.ixdaria.obx.core.backup.file;

import com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd;
import com.ixdaria.obx.core.action.backup.file.AbstractBreakDownableMainCmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A group of sub-commands that share one limit: at most numSubCmdMax run at once, each with up
 * to maxTasksPerCmd tasks, and a new one starts only while reservedHeapSize of heap is free.
 * Pending slots wait in the order they came.
 */
public class SubCmdGroup
{
	private final AbstractBreakDownableMainCmd<?, ?> mainCmd;

	private final int numSubCmdMax;

	private final int maxTasksPerCmd;

	private final long reservedHeapSize;

	private final String name;

	private final LinkedList<SubCmdUnit> queued = new LinkedList<>();

	private final List<SubCmdUnit> running = new ArrayList<>();

	public SubCmdGroup(AbstractBreakDownableMainCmd<?, ?> mainCmd, int numSubCmdMax, int maxTasksPerCmd, long reservedHeapSize, String name)
	{
		this.mainCmd = mainCmd;
		this.numSubCmdMax = numSubCmdMax;
		this.maxTasksPerCmd = maxTasksPerCmd;
		this.reservedHeapSize = reservedHeapSize;
		this.name = name;
	}

	/** The group's rank in a pass: the one with fewer running sub-commands comes first. */
	public synchronized int getOrder()
	{
		return running.size();
	}

	public int getNumSubCmdMax()
	{
		return numSubCmdMax;
	}

	public int getMaxTasksPerCmd()
	{
		return maxTasksPerCmd;
	}

	public synchronized int getRunningCount()
	{
		return running.size();
	}

	public synchronized int getQueuedCount()
	{
		return queued.size();
	}

	public synchronized List<SubCmdUnit> getUnits()
	{
		List<SubCmdUnit> units = new ArrayList<>(running);
		units.addAll(queued);
		return units;
	}

	/** Queues a slot; returns the number of slots now waiting. */
	public synchronized int enqueue(PendingSlot slot)
	{
		queued.add(new SubCmdUnit(slot));
		return queued.size();
	}

	/** Takes a finished sub-command out of the running ones. */
	public synchronized boolean remove(AbstractBackupSubCmd cmd)
	{
		for (Iterator<SubCmdUnit> it = running.iterator(); it.hasNext();)
		{
			if (it.next().getCmd() == cmd)
			{
				it.remove();
				return true;
			}
		}
		return false;
	}

	public synchronized boolean hasQueuedUnits()
	{
		return !queued.isEmpty();
	}

	public boolean hasEnoughHeap(long maxHeapSize, long currentHeapSize)
	{
		return maxHeapSize - currentHeapSize >= reservedHeapSize;
	}

	/**
	 * Starts the first waiting slot that can be claimed, or returns null when none can.
	 */
	public synchronized SubCmdUnit pollUnit(double fileCacheRatio, long currentHeapSize) throws Exception
	{
		if (running.size() >= numSubCmdMax)
			return null;
		for (Iterator<SubCmdUnit> it = queued.iterator(); it.hasNext();)
		{
			SubCmdUnit unit = it.next();
			AbstractBackupSubCmd cmd = unit.getSlot().acquireCmd();
			if (cmd != null)
			{
				it.remove();
				unit.setCmd(cmd);
				running.add(unit);
				return unit;
			}
		}
		return null;
	}

	@Override
	public synchronized String toString()
	{
		return numSubCmdMax + " (" + name + ", Running=" + running.size() + ", Queued=" + queued.size() + ")";
	}
}
