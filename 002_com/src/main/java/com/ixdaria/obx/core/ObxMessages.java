package com.ixdaria.obx.core;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the obx layer, from the resource bundle <code>obxRes</code> of the default
 * locale. A key the bundle does not hold (or a missing bundle) gives the key and its arguments.
 */
public class ObxMessages
{
	public static final ObxMessages MESSAGES = new ObxMessages("obxRes");

	private final String bundleName;

	public ObxMessages(String bundleName)
	{
		this.bundleName = bundleName;
	}

	public String getMessage(String key, Object... args)
	{
		try
		{
			String pattern = ResourceBundle.getBundle(bundleName).getString(key);
			return args.length == 0 ? pattern : MessageFormat.format(pattern, args);
		}
		catch (MissingResourceException e)
		{
			return args.length == 0 ? key : key + " " + Arrays.toString(args);
		}
	}
}
