package com.ixdaria.afc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps of log lines and date parsing.
 */
public class TimeUtil
{
	/**
	 * The current time as a log time stamp, e.g. "2024/01/31 13:45:10.123".
	 */
	public static String getTimestamp()
	{
		return DebugUtil.getTimestamp();
	}

	/**
	 * The prefix of a log line: the time stamp in brackets.
	 */
	public static String getLogTime()
	{
		return "[" + getTimestamp() + "]";
	}

	/**
	 * Parses a date in the pattern; null if the text does not match.
	 */
	public static Date parseDate(String text, String pattern)
	{
		if (text == null)
		{
			return null;
		}
		try
		{
			return new SimpleDateFormat(pattern).parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}
