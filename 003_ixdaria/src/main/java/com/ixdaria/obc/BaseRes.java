package com.ixdaria.obc;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the message resources. Texts come from the resource bundle named after the class (or
 * the name given) in the language set by setLanguage; a key with no text gives the key itself,
 * followed by its arguments. Subclasses take their keys from nextSeq().
 */
public class BaseRes
{
	private static int sequence = 0;
	private static volatile Locale language = Locale.getDefault();

	private final String name;
	private final Locale locale;

	public BaseRes()
	{
		this((Locale) null);
	}

	public BaseRes(Locale locale)
	{
		this.name = getClass().getName();
		this.locale = locale;
	}

	public BaseRes(String name)
	{
		this.name = name;
		this.locale = null;
	}

	/** The next key of the sequence shared by all resource classes. */
	protected static synchronized String nextSeq()
	{
		return Integer.toString(++sequence);
	}

	/** The language of every resource made without a locale of its own, e.g. "en" or "zh_TW". */
	public static void setLanguage(String lang)
	{
		if (lang == null || lang.length() == 0)
			return;
		language = Locale.forLanguageTag(lang.replace('_', '-'));
	}

	public static Locale getLanguage()
	{
		return language;
	}

	public Locale getLocale()
	{
		return locale != null ? locale : language;
	}

	public String getMessage(String key)
	{
		return getMessage(key, getLocale(), new Object[0]);
	}

	public String getMessage(String key, Object... args)
	{
		return getMessage(key, getLocale(), args);
	}

	public String getMessage(String key, Locale locale, Object... args)
	{
		String text = lookup(key, locale);
		if (text == null)
		{
			if (args == null || args.length == 0)
				return key;
			StringBuilder sb = new StringBuilder(key);
			for (Object a : args)
				sb.append(' ').append(a);
			return sb.toString();
		}
		return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}

	/** The text of the key, or null when no bundle holds it. */
	protected String lookup(String key, Locale locale)
	{
		try
		{
			ResourceBundle b = ResourceBundle.getBundle(name, locale == null ? Locale.getDefault() : locale, getClass().getClassLoader());
			return b.containsKey(key) ? b.getString(key) : null;
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}
}
