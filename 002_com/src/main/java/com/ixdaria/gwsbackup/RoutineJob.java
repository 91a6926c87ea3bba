/*
 * Runs a loop until stopJob: each pass checks the licence, has the restore drill manager update
 * encryption settings for the current profile, optionally records an activity time, fires the
 * routine event and then sleeps for the interval.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.cloudbacko.util.license.LicenseException;
import com.ixdaria.cloudbacko.util.license.LicenseManager;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obcs.sch.restoredrill.RestoreDrillJobManager;

/**
 * The routine job of a client profile: at every interval it checks the licence, fills in the
 * encryption keys of restore drill jobs waiting for one and tells its listeners.
 */
public class RoutineJob implements Runnable
{
	private final ProjectInfo projectInfo;

	private volatile UserProfile profile;

	private final long interval;

	private final RestoreDrillJobManager restoreDrill;

	private final boolean activity;

	private final LicenseManager licenseManager;

	private final RoutineEventSource events;

	private final Sleeper sleeper = new Sleeper();

	private volatile boolean stopped = false;

	private volatile long lastActivity = 0;

	public RoutineJob(ProjectInfo projectInfo, UserProfile profile, long interval, RestoreDrillJobManager restoreDrill, boolean activity,
			LicenseManager licenseManager, RoutineEventSource events) throws LicenseException
	{
		this.projectInfo = projectInfo;
		this.profile = profile;
		this.interval = interval;
		this.restoreDrill = restoreDrill;
		this.activity = activity;
		this.licenseManager = licenseManager;
		this.events = events;
		if (licenseManager != null)
		{
			// A failed first check throws from the constructor, so a job is only built once the
			// licence passes; with no manager the check is skipped.
			licenseManager.check();
		}
	}

	public void updateProfile(UserProfile profile)
	{
		// The profile field is volatile, so a profile swapped in from another thread is used from
		// the next pass on.
		this.profile = profile;
	}

	public long getLastActivity()
	{
		return lastActivity;
	}

	@Override
	public void run()
	{
		// A failure in any step ends that pass early, so the event is not fired that time, but the
		// loop goes on after the sleep.
		while (!stopped)
		{
			try
			{
				if (licenseManager != null)
				{
					licenseManager.check();
				}
				if (restoreDrill != null)
				{
					restoreDrill.updateEncryptionSettings(profile.getID(), projectInfo);
				}
				if (activity)
				{
					lastActivity = System.currentTimeMillis();
				}
				events.fire();
			}
			catch (LicenseException e)
			{
				System.out.println("[RoutineJob] " + e.getMessage());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			sleeper.sleep(interval);
		}
	}

	public void stopJob()
	{
		// The flag is set before the sleep is cancelled so the loop sees it as soon as it resumes;
		// a pass already running still finishes.
		stopped = true;
		sleeper.cancel();
	}
}
