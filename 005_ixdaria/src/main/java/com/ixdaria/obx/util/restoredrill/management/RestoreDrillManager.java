package com.ixdaria.obx.util.restoredrill.management;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The restore drill jobs that a report reads: J is the job type, R its row type.
 */
public interface RestoreDrillManager<J, R>
{
	/**
	 * Every job row, each a RestoreDrillJob.Row.
	 */
	public RowIterator rowIterator();

	/**
	 * Marks the job of this user, backup set, destination and start time as reported.
	 */
	public void markReported(String id, String backupSetID, String destinationID, long startTime);

	public static String formatTime(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
