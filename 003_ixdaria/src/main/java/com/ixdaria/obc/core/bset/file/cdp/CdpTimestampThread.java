/*
 * Runs until the job is stopped and checks about once a minute whether the current time has
 * entered a new CDP interval slot. When it has, it rolls the log on a new day, then advances the
 * job time, previous-job timestamp, job date, job folder and dispatcher target together. Uploads
 * made after that land in a folder named for the new slot. Waits go through the job's helper lock,
 * so a stop handler's wake-up ends a wait early.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.util.DebugUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

class CdpTimestampThread extends Thread
{
	private final CdpUploadJob cdpJob;

	CdpTimestampThread(CdpUploadJob cdpUploadJob, String threadName)
	{
		super(threadName);
        this.cdpJob = cdpUploadJob;
	}

	public void run()
	{
		while (!CdpUploadJob.isStopped(cdpJob))
		{
			try
			{
				Calendar calendar = Calendar.getInstance();
				long localJobTime = CdpUploadJob.roundTimeToSlot(cdpJob, cdpJob.backupSet.getCdpInterval(), calendar);

				if (localJobTime > CdpUploadJob.getJobTime(cdpJob))
				{
					CdpUploadJob.rollLogIfNewDay(cdpJob, localJobTime);

					// Update the new job time & job date
					CdpUploadJob.setJobTime(cdpJob, localJobTime);
					// One second before the new slot start, so slot 10:05:00 gives a previous time
					// of 10:04:59, which marks the end of the prior slot.
					long previousJobTime = CdpUploadJob.getJobTime(cdpJob) - 1000;

					// Get the previous date
					Date previousDate = new Date(previousJobTime);
					CdpUploadJob.setPrevJobTime(cdpJob, DebugUtil.formatDate(previousDate, "yyyy-MM-dd-HH-mm-ss"));

					Date jobDate = new Date(localJobTime);
					String date = DebugUtil.formatDate(jobDate, "yyyy-MM-dd-HH-mm-ss");
					CdpUploadJob.setJobDate(cdpJob, date);

					// Update the new cdp folder path equals to <backup_set_path>/<date>
					CdpUploadJob.setJobPath(cdpJob, new StringBuffer().append(CdpUploadJob.getBackupSetPath(cdpJob)).append(File.separator).append(date).toString());

					CdpUploadJob.getDispatcher(cdpJob).setTargetPath(date);

					CdpUploadJob.checkServerReply(cdpJob);

					CdpUploadJob.getBackupSetEvent(cdpJob).fireLogDebugEvent(new StringBuffer().append("Update job ")
					        .append(CdpUploadJob.getJobDate(cdpJob)).toString());
				}

				// At second 45 this returns 15000 ms; milliseconds are not subtracted, so each
				// wake-up lands at, or up to a second after, the minute boundary.
				long waitTime = millisToNextMinute();
				CdpUploadJob.getHelperLock(cdpJob).waitFor(waitTime);
			}
			catch (Exception e)
			{
				// The failure is printed and the loop goes on, so a single failed cycle does not
				// end the thread.
				e.printStackTrace();
			}
		}
	}

	private long millisToNextMinute()
	{
		Calendar calendar = Calendar.getInstance();
		int second = calendar.get(Calendar.SECOND);

		return 60000 - (second * 1000);
	}
}
