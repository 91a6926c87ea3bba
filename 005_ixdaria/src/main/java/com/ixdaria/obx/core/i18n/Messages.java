package com.ixdaria.obx.core.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the scheduler's reports and e-mails, from the bundle of the same name. A key that
 * the bundle lacks is shown as the key itself.
 */
public class Messages
{
	public static final String BUNDLE = "com.ixdaria.obx.core.i18n.Messages";

	public static String getMessage(String key, Locale locale)
	{
		return getMessage(key, locale, null);
	}

	public static String getMessage(String key, Locale locale, Object[] args)
	{
		Locale loc = locale == null ? Locale.getDefault() : locale;
		String text;
		try
		{
			text = ResourceBundle.getBundle(BUNDLE, loc).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
		if (args == null || args.length == 0)
			return text;
		return new MessageFormat(text, loc).format(args);
	}
}
