package com.ixdaria.gwsbackup;

import com.ixdaria.afc.IDNamePair;

import java.io.File;

/**
 * Something that takes manual jobs (from the user, the server job channel or the PVE tools) and
 * can be stopped. Also holds the settings shared by the schedulers.
 */
public interface JobSubmitter
{
	/**
	 * Debug output, from the system property <code>debug</code>.
	 */
	boolean debug = "true".equalsIgnoreCase(System.getProperty("debug"));

	boolean DEBUG = debug;

	/**
	 * The scheduler log of a profile, relative to its profile home.
	 */
	String SCHEDULER_LOG_PATH = "log" + File.separator + "scheduler.log";

	/**
	 * How long (ms) the scheduler service waits between checks of its configuration.
	 */
	long sleepInterval = 5000L;

	/**
	 * Runs a manual job.
	 *
	 * @return true if this submitter launched the job, false if it is not one for it
	 */
	default boolean runManualJob(JobRequest request) throws Exception
	{
		return false;
	}

	default void stop()
	{
	}

	default IDNamePair getSchedulerKey()
	{
		return null;
	}
}
