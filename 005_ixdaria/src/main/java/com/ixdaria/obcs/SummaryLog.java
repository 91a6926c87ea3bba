/*
 * Reads the file once, from the constructor, turning each line into an entry through the
 * subclass's loadRecord and keying it by its run time as decimal text; any put on the map from
 * getRecords then rewrites the whole file. lastRunTime and getScheduleDelay read these records to
 * tell when the report is next due.
 */
package com.ixdaria.obcs;

import com.ixdaria.obx.core.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The run history of a report, kept in APP_ROOT/log/Report/NAME.log: one record a line, fields
 * separated by tabs. A record put into getRecords() is written to the file at once.
 */
public abstract class SummaryLog
{
	protected App app;

	protected ReportLogger logger;

	private final File file;

	private final Records records = new Records();

	public SummaryLog(App gApp, File appRoot, String name, ReportLogger logger)
	{
		this.app = gApp;
		this.logger = logger;
		this.file = getLogFile(appRoot, name);
		// load runs here, before a subclass's constructor body, so loadRecord must not rely on
		// fields that body sets.
		load();
	}

	public static File getLogFile(File appRoot, String name)
	{
		return new File(new File(new File(appRoot, "log"), "Report"), name + ".log");
	}

	public abstract String getSummaryType();

	protected abstract SummaryEntry loadRecord(File summaryFile, String[] values) throws RecordParseException;

	public File getFile()
	{
		return file;
	}

	public Map<String, SummaryEntry> getRecords()
	{
		return records;
	}

	/**
	 * The time of the latest recorded run, or -1 when there is none.
	 */
	public long lastRunTime()
	{
		long last = -1L;
		synchronized (records)
		{
			for (SummaryEntry entry : records.values())
				last = Math.max(last, entry.getLastRun());
		}
		return last;
	}

	/**
	 * Milliseconds until the next run of a schedule that runs at hour:minute every intervalDays
	 * days: 0 when no run is recorded since the latest due time.
	 */
	public long getScheduleDelay(int hour, int minute, int intervalDays)
	{
		long now = System.currentTimeMillis();
		long last = lastRunTime();
		Calendar due = Calendar.getInstance();
		// With no record, last is -1, so due lands near 1970 and the method returns 0 at once.
		due.setTimeInMillis(last);
		due.set(Calendar.HOUR_OF_DAY, hour);
		due.set(Calendar.MINUTE, minute);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		// Example: a daily 09:30 schedule last run at 08:00 on some day gives 09:30 that day,
		// after the run, so it steps back a day and then adds one, giving 09:30 that same day; a
		// run at 10:00 instead gives 09:30 the next day.
		if (due.getTimeInMillis() > last)
			due.add(Calendar.DAY_OF_MONTH, -1);
		// An intervalDays of 0 or less counts as 1.
		due.add(Calendar.DAY_OF_MONTH, Math.max(1, intervalDays));
		if (due.getTimeInMillis() <= now)
			return 0L;
		return due.getTimeInMillis() - now;
	}

	private void load()
	{
		if (!file.isFile())
			return;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.isEmpty())
					continue;
				try
				{
					SummaryEntry entry = loadRecord(file, line.split("\t"));
					// Records with the same run time share a key, so the later line replaces the
					// earlier one.
					records.load(Long.toString(entry.getLastRun()), entry);
				}
				catch (RecordParseException e)
				{
					if (logger != null)
						logger.warn(getSummaryType() + ".load", e.getMessage());
				}
			}
		}
		catch (IOException e)
		{
			if (logger != null)
				logger.warn(getSummaryType() + ".load", e.getMessage());
		}
	}

	private void save()
	{
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)))
		{
			for (SummaryEntry entry : records.values())
				out.println(String.join("\t", entry.toFields()));
		}
		catch (IOException e)
		{
			if (logger != null)
				logger.warn(getSummaryType() + ".save", e.getMessage());
		}
	}

	private class Records extends LinkedHashMap<String, SummaryEntry>
	{
		void load(String key, SummaryEntry entry)
		{
			// Bypasses the saving put, so loading does not rewrite the file once for each line.
			super.put(key, entry);
		}

		@Override
		public SummaryEntry put(String key, SummaryEntry entry)
		{
			SummaryEntry old = super.put(key, entry);
			save();
			return old;
		}
	}
}
