package com.ixdaria.obcs;

import com.ixdaria.obx.core.App;
import com.ixdaria.obx.util.restoredrill.management.RestoreDrillManager;

import java.io.File;

/**
 * Runs the e-mail reports of an application when they are due: the restore drill report (at most
 * hourly) and the low-storage alert (daily). Reports go through the settings' SMTP servers; their
 * run history and locks are kept under APP_ROOT (log/Report and report).
 */
public class ReportScheduler implements Runnable
{
	private static final long MAX_WAIT = 60 * 1000L;

	private final App app;

	private final ReportSettings settings;

	private final File reportDir;

	private final RestoreDrillReportTask restoreDrillTask;

	private final StorageAlertTask storageAlertTask;

	private volatile boolean stopped;

	public ReportScheduler(App app, File appRoot, ReportSettings settings, RestoreDrillManager<?, ?> jobManager, ReportLogger logger)
	{
		this.app = app;
		this.settings = settings;
		this.reportDir = new File(appRoot, "report");
		this.restoreDrillTask = new RestoreDrillReportTask(logger, jobManager, new RestoreDrillSummaryLog(app, appRoot, logger));
		this.storageAlertTask = new StorageAlertTask(logger, new StorageAlertSummaryLog(app, appRoot, logger));
	}

	/**
	 * Sends the reports that are due now and returns the time to wait for the next one (at most
	 * a minute, so that changed settings are seen).
	 */
	public long runDue()
	{
		long wait = MAX_WAIT;
		long drillDelay = restoreDrillTask.getRunDelay(settings);
		if (drillDelay == 0)
		{
			restoreDrillTask.sendReport(app, new ReportJob("RestoreDrillReport", System.currentTimeMillis()), settings, reportDir);
			drillDelay = restoreDrillTask.getRunDelay(settings);
		}
		if (drillDelay > 0)
			wait = Math.min(wait, drillDelay);

		long storageDelay = storageAlertTask.getRunDelay(settings);
		if (storageDelay == 0)
		{
			storageAlertTask.sendReport(app, app.getProfile().getBackupSetList(), settings, reportDir);
			storageDelay = storageAlertTask.getRunDelay(settings);
		}
		if (storageDelay > 0)
			wait = Math.min(wait, storageDelay);
		return wait;
	}

	@Override
	public void run()
	{
		while (!stopped)
		{
			long wait;
			try
			{
				wait = runDue();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
				wait = MAX_WAIT;
			}
			synchronized (this)
			{
				try
				{
					if (!stopped)
						wait(wait);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	public synchronized void stop()
	{
		stopped = true;
		notifyAll();
	}
}
