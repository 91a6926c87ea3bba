package com.ixdaria.obx.core.backup.file;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd;
import com.ixdaria.obx.core.action.backup.file.AbstractBreakDownableMainCmd;

import java.util.Collection;

/**
 * Decides which sub-command of a broken-down main command runs next: it queues pending slots,
 * keeps the number of running sub-commands under the total the subclass allows, and starts new
 * ones only while the heap has room.
 */
public abstract class AbstractSubCmdController
{
	protected final AbstractBreakDownableMainCmd<?, ?> mainCmd;

	protected final long maxHeapSize = Runtime.getRuntime().maxMemory();

	protected final long baseReservedMemory = MemoryInfo.reservedSize;

	/** The part of the heap that file caches may take. */
	protected double fileCacheRatio = 0.25;

	protected AbstractSubCmdController(AbstractBreakDownableMainCmd<?, ?> mainCmd)
	{
		this.mainCmd = mainCmd;
	}

	public abstract int getMaxConcurrentTotal();

	public abstract int getMaxConcurrentTasksPerCmd(AbstractBackupSubCmd cmd);

	protected abstract int getRunningCount();

	protected abstract int getQueuedCount();

	protected abstract boolean removeCmd(AbstractBackupSubCmd cmd);

	protected abstract int enqueueSlot(PendingSlot slot);

	protected abstract void onSlotClassRemoved(Class<? extends PendingSlot> slotClass);

	protected abstract SubCmdUnit nextUnit(double fileCacheRatio, long currentHeapSize) throws Exception;

	public abstract void buildStatus(AbstractBreakDownableMainCmd<?, ?> cmd, long currentHeapSize);

	protected abstract Collection getAllUnits();

	public synchronized int enqueue(PendingSlot slot)
	{
		return enqueueSlot(slot);
	}

	/** True while sub-commands run or slots wait. */
	public synchronized boolean hasPendingWork(AbstractBreakDownableMainCmd<?, ?> cmd)
	{
		return getRunningCount() + getQueuedCount() > 0;
	}

	/** True when one more sub-command may run. */
	public synchronized boolean hasCapacity(AbstractBreakDownableMainCmd<?, ?> cmd)
	{
		return getQueuedCount() > 0 && getRunningCount() < getMaxConcurrentTotal();
	}

	/** The next sub-command to start, or null when none can start now. */
	public synchronized AbstractBackupSubCmd nextSubCmd(AbstractBreakDownableMainCmd<?, ?> cmd) throws Exception
	{
		SubCmdUnit unit = nextUnit(fileCacheRatio, SystemInfo.getCurrentHeapSize());
		return unit == null ? null : unit.getCmd();
	}

	public void onSubCmdStarted()
	{
		buildStatus(mainCmd, SystemInfo.getCurrentHeapSize());
	}

	/** Called by a sub-command when it ends, so its place goes to the next one. */
	public synchronized void onSubCmdFinished(AbstractBackupSubCmd cmd)
	{
		removeCmd(cmd);
	}
}
