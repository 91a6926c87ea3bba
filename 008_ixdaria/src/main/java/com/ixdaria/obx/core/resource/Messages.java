package com.ixdaria.obx.core.resource;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the restore engine's log lines, from the bundle of the same name. A key that the
 * bundle lacks is shown as the key itself.
 */
public class Messages
{
	public static final String BUNDLE = "com.ixdaria.obx.core.resource.Messages";

	public static String getMessage(String key, Locale locale)
	{
		return getMessage(key, locale, null);
	}

	public static String getMessage(String key, String arg, Locale locale)
	{
		return getMessage(key, locale, new Object[] { arg });
	}

	public static String getMessage(String key, Locale locale, Object[] args)
	{
		String text;
		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale);
			text = bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
		if (args == null || args.length == 0)
			return text;
		return new MessageFormat(text, locale == null ? Locale.getDefault() : locale).format(args);
	}
}
