package com.ixdaria.obc.ui;

import com.ixdaria.obc.core.AppConfig;

public class ObcUiContext
{
	/**
	 * Null until setContext is called. Until then isObmEdition is false, so addProductPrefix uses
	 * "acb".
	 */
	private static AppConfig context = null;

	/**
	 * Gets obc application context
	 */
	public static AppConfig getContext()
	{
		return context;
	}

	/**
	 * Sets obc application context
	 */
	public static void setContext(AppConfig context)
	{
		ObcUiContext.context = context;
	}

	/**
	 * Gets full message key for current edition.
	 * @param messageKey local message key, excluding edition prefix
	 * @return key with edition prefix added, or the key unchanged if null or empty is passed in.
	 */
	public static String addProductPrefix(String messageKey)
	{
		if (messageKey == null || "".equals(messageKey))
		{
			return messageKey;
		}

		// For example, "TITLE" becomes "acb.TITLE", or "obm.TITLE" in the OBM edition.
		String editionPrefix = "acb";

		if (ObcUiContext.isObmEdition())
		{
			editionPrefix = "obm";
		}

		editionPrefix += ".";

		return editionPrefix + messageKey;
	}

	public static boolean isObmEdition()
	{
		return(context != null && context.isObm());
	}


}
