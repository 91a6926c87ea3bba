package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.DescriptionFormatter;

class ElapsedTimeThread extends Thread
{
	SleepTimer sleeper;

	long startTime;

	boolean stopped;

	private final JBackupProgressDialog dialog;

	ElapsedTimeThread(JBackupProgressDialog dialog)
	{
		this.sleeper = new SleepTimer();
		this.startTime = System.currentTimeMillis();
		this.stopped = false;
		this.dialog = dialog;
	}

	public void run()
	{
		long elapsedSeconds;
		while ( !stopped )
		{
			// Whole seconds since this object was constructed, not since start(); for example,
			// 61500 ms gives 61. The label takes milliseconds.
			elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;
			dialog.jElapsedTimeVLabel.setText(DescriptionFormatter.describeDuration(elapsedSeconds * 1000));
			sleeper.sleep(1000);
		}
	}

	public void requestStop()
	{
		// The flag is set before the sleeper is woken, so the loop exits on its next check instead
		// of waiting a full second.
		stopped = true;
		sleeper.wakeUp();
	}
}
