/*
 * Runs on its own thread as the sampling loop for one ActivityConsole. On each pass it reads five
 * native figures into a reused array and subtracts the current transfer rate from the network
 * figure, clamping derived values at zero. It then pushes the results into the current
 * ActivityWindow and sleeps for the console's sample period. setWindow and stop are called from
 * other threads and act through volatile fields.
 */
package com.ixdaria.obc.core.idlebkp;

import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.bset.rpc.TransferRateMonitor;

class ActivityFigureFiller implements Runnable
{

	private volatile boolean stopped;
	/**
	 * Volatile so that a window swapped in by reconfigure is seen by the next pass of the loop.
	 */
	private volatile ActivityWindow window;
	private SleepTimer throttle;

	private final ActivityConsole owner;

	ActivityFigureFiller(ActivityConsole owner, ActivityWindow window)
	{
		this.owner = owner;
		stopped = false;
		throttle = new SleepTimer();
		this.window = window;
	}

	public void run()
	{
		// Only indices 0, 2, 3 and 4 are read after readFigures fills the array.
		long[] figures = new long[5];
		PlatformNativeApiCaller caller = PlatformNativeApiCaller.getInstance();
		TransferRateMonitor trateMonitor = TransferRateMonitor.getInstance();
		long nwkRate;
		while (!stopped)
		{
			caller.readFigures(figures);

			// figures[0] minus figures[4], never below 0. For example 30 − 35 gives 0.
			long cpuIdle = figures[0] - figures[4];
			if (cpuIdle < 0) cpuIdle = 0;

			nwkRate = trateMonitor.getRate();

			long nwkIdle = figures[2] - nwkRate;
			if (nwkIdle < 0) nwkIdle = 0;

			if (ActivityConsole.isDebug())
			{
				StringBuffer buf = new StringBuffer();
				buf.append("ActivityFigureFiller (").append(ActivityConsole.getLabel(owner)).append("):");
				buf.append("\tcpu:").append(figures[0]);
				buf.append("\tnetcpu:").append(cpuIdle);
				buf.append("\tnwk:").append(figures[2]);
				buf.append("\tnetnwk:").append(nwkIdle);
				System.out.println(buf.toString());
			}

			// The window is read once per pass, so a replacement takes effect on the following
			// sample.
			window.addSample(cpuIdle, nwkIdle, figures[3]);

			try
			{
				// Any exception from the sleep is ignored; the loop ends only through the stopped
				// flag.
				throttle.sleep(ActivityConsole.getSamplePeriodMs(owner));
			}
			catch (Exception x)
			{
			}
		}
	}

	public void setWindow(ActivityWindow window)
	{
		this.window = window;
	}

	public void stop()
	{
		// Cuts the current sleep short; the loop exits the next time it checks stopped.
		throttle.wakeUp();
		stopped = true;
	}

};
