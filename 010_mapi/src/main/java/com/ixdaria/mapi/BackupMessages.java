package com.ixdaria.mapi;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the backup by key, from the bundle com.ixdaria.mapi.BackupMessages of the locale;
 * a key the bundle lacks gives the key and its values.
 */
public class BackupMessages
{
	public static final BackupMessages resources = new BackupMessages("com.ixdaria.mapi.BackupMessages");

	private final String bundleName;

	public BackupMessages(String bundleName)
	{
		this.bundleName = bundleName;
	}

	public String getMessage(String key, Locale locale)
	{
		return getMessage(key, locale, new Object[0]);
	}

	public String getMessage(String key, Locale locale, Object[] params)
	{
		String pattern = null;
		try
		{
			pattern = ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale).getString(key);
		}
		catch (MissingResourceException e)
		{
			// no bundle or no such key
		}
		if (pattern != null)
			return MessageFormat.format(pattern, params);
		StringBuilder sb = new StringBuilder(key);
		for (int i = 0; params != null && i < params.length; i++)
			sb.append(i == 0 ? ": " : ", ").append(params[i]);
		return sb.toString();
	}
}
