package com.ixdaria.obc;

import java.util.Locale;

/**
 * The languages the client can be shown in, by code (such as "en" or "pt_BR"), with their names
 * in English and in the language itself, as the Java locale data gives them.
 */
public class LanguageSupport
{
	private static final String[] LANGUAGES = {
		"en", "bg", "ca", "cs", "da", "de", "el", "es", "eu", "fi", "fr", "hu", "is", "it", "iw", "ja",
		"ko", "lt", "nl", "no", "pl", "pt_BR", "pt_PT", "ro", "ru", "sl", "sv", "th_TH", "tr", "uk",
		"zh_CN", "zh_TW"
	};

	public static String[] getSupportLanguages()
	{
		return (String[]) LANGUAGES.clone();
	}

	/**
	 * The locale of a language code; "pt_BR" gives Portuguese of Brazil.
	 */
	public static Locale toLocale(String code)
	{
		int i = code.indexOf('_');
		return (i < 0 ? new Locale(code) : new Locale(code.substring(0, i), code.substring(i + 1)));
	}

	public static String getLanguageName(int index)
	{
		return getLanguageName(LANGUAGES[index]);
	}

	public static String getLanguageName(String code)
	{
		return toLocale(code).getDisplayName(Locale.ENGLISH);
	}

	public static String getLanguageNativeName(int index)
	{
		return getLanguageNativeName(LANGUAGES[index]);
	}

	/**
	 * The name of the language written in that language, with a capital first letter.
	 */
	public static String getLanguageNativeName(String code)
	{
		Locale locale = toLocale(code);
		String name = locale.getDisplayName(locale);
		return (name.length() > 0 ? name.substring(0, 1).toUpperCase(locale) + name.substring(1) : name);
	}
}
