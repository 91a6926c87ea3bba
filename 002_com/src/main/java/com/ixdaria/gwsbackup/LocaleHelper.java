package com.ixdaria.gwsbackup;

import java.util.Locale;

/**
 * Locale names as the date format helpers take them.
 */
public class LocaleHelper
{
	/** The language tag of the locale (such as "en-US"); null for null. */
	public static String getLocaleName(Locale locale)
	{
		return locale == null ? null : locale.toLanguageTag();
	}
}
