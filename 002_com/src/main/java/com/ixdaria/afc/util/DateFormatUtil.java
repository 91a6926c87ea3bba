package com.ixdaria.afc.util;

/** Date and date-time patterns of a language (see DateUtil.getDateTimePattern). */
public class DateFormatUtil
{
	public static String getDateFormat(String language)
	{
		return DateUtil.getDateTimePattern(language, false, false, false);
	}

	public static String getDateTimeFormat(String language)
	{
		return DateUtil.getDateTimePattern(language, false, true, false);
	}
}
