package com.ixdaria.obcs.sch.restoredrill;

import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.afc.util.TimeUtil;
import com.ixdaria.gwsbackup.DebugLog;
import com.ixdaria.gwsbackup.FileLogger;

/**
 * The loop of the restore drill manager: every interval (system property
 * <code>com.ixdaria.obcs.sch.restoredrill.Interval</code>, ms, default one minute) it starts the
 * pending drills, unless the scheduler is paused.
 */
public class RestoreDrillJobScheduler implements Runnable
{
	public static final long INTERVAL = Long.getLong("com.ixdaria.obcs.sch.restoredrill.Interval", 60 * 1000L);

	private final RestoreDrillJobManager manager;

	private final FileLogger logger;

	private final Sleeper sleeper = new Sleeper();

	private volatile boolean stopped = false;

	public RestoreDrillJobScheduler(RestoreDrillJobManager manager, FileLogger logger)
	{
		this.manager = manager;
		this.logger = logger;
	}

	protected boolean isPaused()
	{
		return false;
	}

	@Override
	public void run()
	{
		while (!stopped)
		{
			if (!isPaused())
			{
				try
				{
					manager.flush();
				}
				catch (Throwable t)
				{
					logger.log(TimeUtil.getLogTime() + "[error] Restore drill flush failed: " + DebugLog.getStackTraceString(t, true));
				}
			}
			sleeper.sleep(INTERVAL);
		}
	}

	public void stop()
	{
		stopped = true;
		sleeper.cancel();
	}
}
