package com.ixdaria.afc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps for log lines and the date helpers that go with them. The parse methods return null
 * for text that does not match.
 */
public class DebugUtil
{
	public static final String LOG_PATTERN = "yyyy/MM/dd HH:mm:ss.SSS";
	public static final String TIMESTAMP_PATTERN = "yyyyMMddHHmmssSSS";
	public static final String DEFAULT_PATTERN = "yyyy/MM/dd HH:mm";

	private DebugUtil()
	{
	}

	/** The current time as a log time stamp, e.g. "2024/01/31 13:45:10.123". */
	public static String getTimestamp()
	{
		return new SimpleDateFormat(LOG_PATTERN).format(new Date());
	}

	public static String timestamp()
	{
		return getTimestamp();
	}

	/** The time stamp and thread of a log line: "[2024/01/31 13:45:10.123][main]". */
	public static String getLogPrefix()
	{
		return "[" + getTimestamp() + "][" + Thread.currentThread().getName() + "]";
	}

	public static String getPrefix()
	{
		return getLogPrefix();
	}

	/**
	 * The head of a job's console line: the time in the job's locale, in 24-hour form when ready
	 * (the system setting for hours in day) is set, else with hours 1-12 and AM/PM.
	 */
	public static String getMessageHead(Locale locale, boolean ready)
	{
		return "[" + formatNow(locale, !ready) + "]";
	}

	/** The current time in the locale, with hours 1-12 and AM/PM when ampmFormat is set. */
	public static String formatNow(Locale locale, boolean ampmFormat)
	{
		String pattern = ampmFormat ? "yyyy/MM/dd hh:mm:ss a" : "yyyy/MM/dd HH:mm:ss";
		return new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(new Date());
	}

	public static String format(Date date, String pattern)
	{
		return formatDate(date, pattern);
	}

	public static String formatDate(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDate(Date date, String pattern, Locale locale)
	{
		return new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(date);
	}

	/** The time as a yyyyMMddHHmmssSSS number text. */
	public static String formatDate(long millis)
	{
		return toTimestampString(millis);
	}

	public static String toTimestampString(long millis)
	{
		return new SimpleDateFormat(TIMESTAMP_PATTERN).format(new Date(millis));
	}

	public static String formatTimestamp(long millis)
	{
		return new SimpleDateFormat(LOG_PATTERN).format(new Date(millis));
	}

	public static String formatTimestamp(long millis, TimeZone tz)
	{
		SimpleDateFormat f = new SimpleDateFormat(LOG_PATTERN);
		if (tz != null)
			f.setTimeZone(tz);
		return f.format(new Date(millis));
	}

	public static Date toDate(long millis)
	{
		return new Date(millis);
	}

	public static Date parse(String text, String pattern)
	{
		return parseDate(text, pattern);
	}

	/** A yyyyMMddHHmmssSSS text. */
	public static Date parseDate(String text)
	{
		return parseDate(text, TIMESTAMP_PATTERN);
	}

	public static Date parseDate(String text, String pattern)
	{
		return parseDate(text, pattern, Locale.getDefault(), null);
	}

	public static Date parseDate(String text, String pattern, Locale locale, TimeZone tz)
	{
		if (text == null)
			return null;
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
		f.setLenient(false);
		if (tz != null)
			f.setTimeZone(tz);
		try
		{
			return f.parse(text.trim());
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	public static Date parseTimestamp(String text, String pattern)
	{
		return parseDate(text, pattern);
	}

	/** Days in a month given 1-12. */
	public static int getDaysInMonth(int month, int year)
	{
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Hours, minutes and seconds of a duration in milliseconds. */
	public static int[] splitDuration(long millis)
	{
		long s = millis / 1000;
		return new int[] { (int) (s / 3600), (int) (s % 3600 / 60), (int) (s % 60) };
	}
}
