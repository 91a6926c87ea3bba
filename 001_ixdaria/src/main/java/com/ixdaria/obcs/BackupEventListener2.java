package com.ixdaria.obcs;

import com.ixdaria.afc.util.Gate;

/**
 * Passes the output of a backup process to the scheduler and opens its
 * stopper when the backup finishes.
 */
class BackupEventListener2 extends BackupEventAdapter
{

	private final BasicBSetScheduler outer;

	BackupEventListener2(BasicBSetScheduler outer)
	{
		super();
		this.outer = outer;
	}

	public void onOutput(BackupInfo info)
	{

		this.outer.printOutput(info.toString(), this.outer.outputListener);
	}

	public void onError(BackupInfo info)
	{

		this.outer.printError(info.toString(), this.outer.outputListener);
	}

	public void onFinish(BackupInfo info)
	{
		Gate stopper = null;

		// The key is this listener's toString(), as used in runBackup. Opening the gate wakes
		// StopperThread early to remove the entry. A run without a stopper has no entry.
		stopper = (Gate) this.outer.activeStoppers.get(toString());
		if (stopper != null) {
			stopper.open();
		}

		this.outer.logMessage(
			"Finished running backup",
			"BasicBSetScheduler.runBackup");
	}
}
