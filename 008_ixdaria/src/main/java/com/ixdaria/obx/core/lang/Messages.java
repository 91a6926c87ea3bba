package com.ixdaria.obx.core.lang;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the storage and transfer messages, from the bundle of the same name. A key that the
 * bundle lacks is shown as the key itself.
 */
public class Messages
{
	public static final String BUNDLE = "com.ixdaria.obx.core.lang.Messages";

	public static String getMessage(String key, Object... args)
	{
		String text;
		try
		{
			text = ResourceBundle.getBundle(BUNDLE).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
		return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
