package com.ixdaria.obcs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Job timestamps: yyyy-MM-dd-HH-mm-ss in local time.
 */
public class DateFormatter
{
	public static final String JOB_FORMAT = "yyyy-MM-dd-HH-mm-ss";

	public static String format(long time)
	{
		return new SimpleDateFormat(JOB_FORMAT).format(new Date(time));
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date parse(String text, String pattern)
	{
		if (text == null)
		{
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		try
		{
			return f.parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}
