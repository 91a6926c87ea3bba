package com.ixdaria.obcs;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time helpers of the report summaries.
 */
public class TimeUtil
{
	/**
	 * Whether at least duration milliseconds have passed since the given time.
	 */
	public static boolean hasElapsed(long since, long duration)
	{
		return System.currentTimeMillis() - since >= duration;
	}

	public static String formatDateTime(Date date)
	{
		return date == null ? "" : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
	}

	public static String formatTimestamp(long time)
	{
		return formatDateTime(new Date(time));
	}
}
