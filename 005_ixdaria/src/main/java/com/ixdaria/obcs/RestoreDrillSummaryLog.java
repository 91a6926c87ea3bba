/*
 * Persists restore drill report runs through SummaryLog under the "RestoreDrillReport" name and
 * works out from the last run how long until the next report is due. Each run is stored as a
 * RestoreDrillSummaryRecord keyed by its run timestamp, and loaded lines are parsed back through
 * createRecord.
 */
package com.ixdaria.obcs;

import com.ixdaria.obx.core.App;

import java.io.File;
import java.util.Date;

public class RestoreDrillSummaryLog extends SummaryLog
{
	public RestoreDrillSummaryLog(App gApp, File appRoot, ReportLogger logger)
	{
		super(gApp, appRoot, "RestoreDrillReport", logger);
	}

	/**
	 * interval is in hours, and -1 from lastRunTime means no run is recorded. For example,
	 * interval 1 gives 3,600,000 ms, so a run at T checked at T+600,000 returns 3,000,000.
	 */
	public long getRemainingDelay(int interval)
	{
		long hourMs = interval * 60L * 60 * 1000;
		long lastRunMs = lastRunTime();

		// Run now if there is no recorded last run or the interval has already passed since it
		if (lastRunMs == -1L || TimeUtil.hasElapsed(lastRunMs, hourMs))
		{
			return 0L;
		}
		else
		{
			return (lastRunMs + hourMs) - System.currentTimeMillis();
		}
	}

	protected RestoreDrillSummaryRecord createRecord(File file, String[] values) throws RecordParseException
	{
		RestoreDrillSummaryRecord record = new RestoreDrillSummaryRecord(app, file, values);
		record.setLogger(logger);
		return record;
	}

	@Override
	public String getSummaryType()
	{
		return "RestoreDrillSummary";
	}

	public static String toKey(long existTime)
	{
		return Long.toString(existTime);
	}

	public void recordRun(long runTime)
	{
		// Holds the records map's own monitor while adding. Two runs with the same timestamp share
		// a key, and the later one replaces the earlier.
		synchronized (getRecords())
		{
			RestoreDrillSummaryRecord record = new RestoreDrillSummaryRecord(app, getFile(), new Date(), runTime, logger);
			getRecords().put(toKey(runTime), record);
		}
	}

	@Override
	protected SummaryEntry loadRecord(File summaryFile, String[] values) throws RecordParseException
	{
		return this.createRecord(summaryFile, values);
	}
}
