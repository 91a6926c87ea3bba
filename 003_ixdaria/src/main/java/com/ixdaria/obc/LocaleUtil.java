package com.ixdaria.obc;

import java.util.Locale;

/**
 * The locale of the language a user chose (a code such as "en" or "zh_TW", see LanguageSupport).
 */
public class LocaleUtil
{
	public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

	/** An empty or missing code gives DEFAULT_LOCALE. */
	public static Locale getLocale(String language)
	{
		if (language == null || language.trim().length() == 0)
		{
			return DEFAULT_LOCALE;
		}
		return LanguageSupport.toLocale(language.trim());
	}
}
