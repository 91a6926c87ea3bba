/*
 * Holds one storage alert run as two persisted fields: the record's creation time and the run
 * timestamp in the inherited lastRun. A record is either parsed from stored fields or built fresh
 * for a new run and marked done immediately. toFields writes create time then run time as
 * millisecond numbers, which is the order parse reads. Equality depends on the run timestamp
 * alone.
 */
package com.ixdaria.obcs;

import com.ixdaria.obx.core.App;
import com.ixdaria.obx.core.i18n.Messages;

import java.io.File;
import java.util.Date;

public class StorageAlertSummaryRecord extends SummaryRecord
{
	/**
	 * Used only for the locale of parse error messages, so it must be set before parse is called.
	 */
	private App app;
	private File file;
	private boolean done = false;
	/**
	 * Remains 0, with done false, for records loaded by parsing; markDone is the only setter
	 * besides setDone.
	 */
	private long completedTime = 0L;

	private Date createTime;

	/**
	 * Package-private parsing constructor. A RecordParseException from parse reaches the caller
	 * instead of producing a half-filled record.
	 */
	StorageAlertSummaryRecord(App gApp, File summaryFile, String[] values) throws RecordParseException
	{
		this.app = gApp;
		parse(summaryFile, values);
	}

	public StorageAlertSummaryRecord(App gApp, File file, Date createTime, long runTime, ReportLogger logger)
	{
		this.app = gApp;
		this.type = "StorageAlert";
		this.file = resolveFile(file);
		this.createTime = createTime;
		this.lastRun = runTime;
		this.setLogger(logger);
		// Fresh records are complete as soon as they exist, with the completed time taken at
		// construction.
		markDone();
	}

	@Override
	public File getFile()
	{
		return file;
	}

	@Override
	public Date getCreateTime()
	{
		return createTime;
	}

	@Override
	public boolean isDone()
	{
		return done;
	}

	@Override
	public void setDone(boolean done)
	{
		this.done = done;
	}

	@Override
	public long getCompletedTime()
	{
		return completedTime;
	}

	public void markDone()
	{
		this.done = true;
		completedTime = System.currentTimeMillis();
	}

	@Override
	public String[] toFields()
	{
		// Must match the order parse expects: the create time first, then the run time.
		String[] fields = new String[2];
		fields[0] = Long.toString(createTime.getTime());
		fields[1] = Long.toString(lastRun);
		return fields;
	}

	/**
	 * Rejects null input, fewer than two fields or an unparsable number with RecordParseException,
	 * and extra fields are ignored. For example, ["100", "250"] yields a create time of 100 ms and
	 * lastRun 250.
	 */
	public void parse(File file, String[] values) throws RecordParseException
	{
		this.file = file;
		type = "StorageAlert";
		if (values == null)
		{
			String msg = Messages.getMessage("REPORT_PARSE_LINE_NULL", app.getLocale(), new Object[] { file.getAbsolutePath() });
			throw new RecordParseException("[StorageAlertSummaryRecord.parse]" + msg);
		}

		int index = 0;
		if (values.length < 2)
		{
			String msg = Messages.getMessage("REPORT_COLUMNS_LESS_ERROR", app.getLocale(), new Object[] { file.getAbsolutePath() });
			throw new RecordParseException("[StorageAlertSummaryRecord.parse]" + msg);
		}

		try
		{
			this.createTime = new Date(Long.parseLong(values[index++]));
			this.lastRun = Long.parseLong(values[index++]);
		}
		catch (Exception e)
		{
			String msg = Messages.getMessage("REPORT_UNKNOWN_ERROR", app.getLocale(), new Object[] { file.getAbsolutePath(), e.getMessage() });
			throw new RecordParseException("[StorageAlertSummaryRecord.parse]" + msg);
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof StorageAlertSummaryRecord))
		{
			return false;
		}
		StorageAlertSummaryRecord other = (StorageAlertSummaryRecord) obj;
		// Records with equal run timestamps compare equal even if their create times differ.
		return lastRun == other.lastRun;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Create Log Time = ").append(TimeUtil.formatDateTime(createTime));
		sb.append(", Last Run = ").append(TimeUtil.formatTimestamp(lastRun)).append(" (").append(lastRun).append(")");
		return sb.toString();
	}
}
