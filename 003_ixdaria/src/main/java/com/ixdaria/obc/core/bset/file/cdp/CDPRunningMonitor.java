package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.obc.SpoolMarkerFile;

import java.io.File;
import java.io.IOException;

/**
 * Check but not limited to the following:
 * 1. leave running markers and check for stop markers.
 * 2. perform gc and resource clean up.
 *
 */
class CDPRunningMonitor extends Thread
{

	private final RunCDP cdp;

	CDPRunningMonitor(RunCDP cdp, String name)
	{
		super(name);
		this.cdp = cdp;
	}

	public void run()
	{
		try
		{
			SpoolMarkerFile runningFile = new SpoolMarkerFile(new File(RunCDP.getCdpDir(cdp),
																	   "ipc" + File.separator + "running"));
			SpoolMarkerFile stopFile = new SpoolMarkerFile(new File(RunCDP.getCdpDir(cdp),
																	"ipc" + File.separator + "stop"));

			runningFile.touch();

			// Each round lasts 2 seconds, so the running marker is touched every 30 rounds (60 s)
			// and GC runs every 15 rounds (30 s). Starting at 1 keeps both from running in the
			// first round.
			int runAcc = 1;

			try
			{
				while (!RunCDP.isStopped(cdp))
				{
					RunCDP.getTimer(cdp).sleep(2000L);

					// Check for stop markers
					if (stopFile.exists())
					{
						// The stop marker stops CDP and ends the monitor. The finally block
						// releases both markers.
						cdp.stopCDP();
						return;
					}

					// Leave Running Markers (every 30 rounds)
					if (runAcc % 30 == 0)
					{
						runningFile.touch();
					}

					// Perform GC and resource clean up (every 15 rounds)
					if (runAcc % 15 == 0)
					{
						System.gc();
						System.runFinalization();
					}

					runAcc++;
				}
			}
			finally
			{
				runningFile.release();
				stopFile.release();
			}
		}
		catch (IOException e)
		{
			// An IOException from the markers is logged and ends the monitor.
			RunCDP.getLogger(cdp).log(RunCDP.getLogTimestamp() + "[error] " + e.getMessage());
		}
	}

}
