package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Debug run of a bare-metal restore: in its own thread, hands every image to the worker (which
 * dumps it into the working dir) and waits until the worker is idle. The device steps run only
 * with runSteps.
 */
public class DebugRestoreWizard
{
	public static Thread start(RestoreWizard wizard, Map<String, Object> infoSet, RestoreWorker worker, boolean enabled, boolean alternate, File workingDir, boolean runSteps)
	{
		Logger logger = wizard.getLogger();
		Thread t = new Thread(() -> {
			try
			{
				Map<String, RestoreStep> steps = wizard.createRestoreSteps(infoSet, enabled, alternate, workingDir, null, null, 0L, new ArrayList<>());
				for (RestoreStep step : steps.values())
				{
					if (step instanceof RestoreFileAction)
					{
						worker.restoreFile(logger, (RestoreFileAction) step);
						continue;
					}
					if (runSteps)
					{
						awaitIdle(worker, logger);
						step.execute();
					}
				}
				awaitIdle(worker, logger);
			}
			catch (Throwable e)
			{
				if (logger != null)
				{
					logger.error(e);
				}
				worker.interrupt();
			}
		}, "DebugRestoreWizard");
		t.start();
		return t;
	}

	private static void awaitIdle(RestoreWorker worker, Logger logger) throws InterruptedException
	{
		while (!worker.isIdle() && (logger == null || !logger.isCancelled()))
		{
			Thread.sleep(500L);
		}
	}
}
