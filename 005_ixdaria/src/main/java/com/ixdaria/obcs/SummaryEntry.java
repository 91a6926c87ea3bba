package com.ixdaria.obcs;

import java.io.File;
import java.util.Date;

/**
 * One line of a summary log: a run of a report, stored as its fields.
 */
public interface SummaryEntry
{
	public File getFile();

	public Date getCreateTime();

	public long getLastRun();

	public boolean isDone();

	public void setDone(boolean done);

	public long getCompletedTime();

	public String[] toFields();
}
