/*
 * Persists storage alert runs through SummaryLog under the "StorageAlert" name. Each run is stored
 * as a StorageAlertSummaryRecord keyed by its run timestamp, and loaded lines are parsed back into
 * that type. The inherited scheduling supplies the next run delay.
 */
package com.ixdaria.obcs;

import com.ixdaria.obx.core.App;

import java.io.File;
import java.util.Date;

public class StorageAlertSummaryLog extends SummaryLog
{
	public StorageAlertSummaryLog(App gApp, File appRoot, ReportLogger logger)
	{
		super(gApp, appRoot, "StorageAlert", logger);
	}

	protected StorageAlertSummaryRecord createRecord(File file, String[] values) throws RecordParseException
	{
		StorageAlertSummaryRecord record = new StorageAlertSummaryRecord(app, file, values);
		record.setLogger(logger);
		return record;
	}

	@Override
	public String getSummaryType()
	{
		return "StorageAlertSummary";
	}

	public static String toKey(long existTime)
	{
		return Long.toString(existTime);
	}

	/**
	 * Adds the record while holding the records map's monitor. A second run with an identical
	 * timestamp replaces the first under the same key.
	 */
	public void recordRun(long runTime)
	{
		synchronized (getRecords())
		{
			StorageAlertSummaryRecord record = new StorageAlertSummaryRecord(app, getFile(), new Date(), runTime, logger);
			getRecords().put(toKey(runTime), record);
		}
	}

	@Override
	protected SummaryEntry loadRecord(File summaryFile, String[] values) throws RecordParseException
	{
		return this.createRecord(summaryFile, values);
	}
}
