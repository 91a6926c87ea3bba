package com.ixdaria.obx.core;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the restore and backup engine's messages, from the bundle of the same name. The
 * one instance is read as <code>bundle</code>, <code>BUNDLE</code> or <code>resource</code>. A
 * key that the bundle lacks is shown as the key itself.
 */
public class CoreMessages
{
	public static final CoreMessages bundle = new CoreMessages("com.ixdaria.obx.core.CoreMessages");
	public static final CoreMessages BUNDLE = bundle;
	public static final CoreMessages resource = bundle;

	private final String name;

	private CoreMessages(String name)
	{
		this.name = name;
	}

	public String getMessage(String key, Object... args)
	{
		return getMessage(key, Locale.getDefault(), args);
	}

	public String getMessage(String key, Locale locale, Object[] args)
	{
		Locale loc = locale == null ? Locale.getDefault() : locale;
		String text;
		try
		{
			text = ResourceBundle.getBundle(name, loc).getString(key);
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
