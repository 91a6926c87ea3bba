package com.ixdaria.obcs;

import java.io.File;

/**
 * Base of the summary records: the report type, the time of the run and the logger.
 */
public abstract class SummaryRecord implements SummaryEntry
{
	protected String type;

	protected long lastRun = -1L;

	protected ReportLogger logger;

	public String getType()
	{
		return type;
	}

	@Override
	public long getLastRun()
	{
		return lastRun;
	}

	public void setLogger(ReportLogger logger)
	{
		this.logger = logger;
	}

	/**
	 * The summary file, made absolute.
	 */
	protected File resolveFile(File file)
	{
		return file == null ? null : file.getAbsoluteFile();
	}
}
