/*
 * Supplies the HTML page frame and the date texts for report e-mails. Callers put the body between
 * getHeader and getFooter.
 */
package com.ixdaria.obcs;

import com.ixdaria.obx.core.App;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The HTML frame and the date formats of the report e-mails.
 */
public class EmailTemplates
{
	public static String getHeader(App gApp)
	{
		// Without a locale, the page is marked as English.
		String lang = gApp.getLocale() == null ? "en" : gApp.getLocale().getLanguage();
		return "<html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"></head><body>";
	}

	public static String getFooter(App gApp)
	{
		return "</body></html>";
	}

	public static String formatDate(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String formatDateTime(long time)
	{
		// The medium style follows the default locale and time zone, so the text differs from
		// machine to machine.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(time));
	}
}
