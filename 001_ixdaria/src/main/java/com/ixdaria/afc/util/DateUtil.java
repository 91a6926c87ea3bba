package com.ixdaria.afc.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting and parsing with explicit patterns. parse returns null for text that does not
 * match the pattern.
 */
public class DateUtil
{
	private DateUtil()
	{
	}

	public static String format(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDate(Date date, String pattern, Locale locale, TimeZone tz)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
		if (tz != null)
			f.setTimeZone(tz);
		return f.format(date);
	}

	public static Date parse(String text, String pattern)
	{
		return parse(text, pattern, Locale.getDefault(), null);
	}

	public static Date parse(String text, String pattern, Locale locale)
	{
		return parse(text, pattern, locale, null);
	}

	public static Date parse(String text, String pattern, Locale locale, TimeZone tz)
	{
		if (text == null)
			return null;
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
		f.setLenient(false);
		if (tz != null)
			f.setTimeZone(tz);
		try
		{
			return f.parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * The locale's medium date pattern for the language, followed by its time pattern when
	 * withTime is set; withSeconds keeps the seconds field and withDay the day of the week.
	 */
	public static String getDateTimePattern(String language, boolean withDay, boolean withTime, boolean withSeconds)
	{
		Locale locale = language == null ? Locale.getDefault() : Locale.forLanguageTag(language);
		String date = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern();
		if (withDay)
			date = "EEE " + date;
		if (!withTime)
			return date;
		String time = ((SimpleDateFormat) DateFormat.getTimeInstance(withSeconds ? DateFormat.MEDIUM : DateFormat.SHORT, locale)).toPattern();
		return date + " " + time;
	}
}
