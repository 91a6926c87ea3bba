package com.ixdaria.obx.core.res;

import com.ixdaria.cloudbacko.core.ObcRes;

import java.util.Locale;

/**
 * The messages of the backup commands in a given language (the client's message bundle).
 */
public class MessageManager
{
	public static String getMessage(String key)
	{
		return ObcRes.MESSAGES.getMessage(key);
	}

	public static String getMessage(String key, Object[] args)
	{
		return ObcRes.MESSAGES.getMessage(key, args);
	}

	public static String getMessage(String key, Locale locale)
	{
		return ObcRes.MESSAGES.getMessage(key, locale, new Object[0]);
	}

	public static String getMessage(String key, Locale locale, Object[] args)
	{
		return ObcRes.MESSAGES.getMessage(key, locale, args);
	}
}
