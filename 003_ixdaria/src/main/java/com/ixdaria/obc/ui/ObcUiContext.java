package com.ixdaria.obc.ui;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.CustomConfig;
import com.ixdaria.obc.core.EditionUtil;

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
		// The edition follows the context: free for the standard product without any licensed
		// feature level, custom when custom.xml brands it.
		CustomConfig license = (context == null ? null : context.getCustomConfig());
		boolean licensed = license != null && (license.hasProfessional() || license.hasAdvanced() || license.hasPremium() || license.hasEnterprise());
		EditionUtil.setEdition(context != null && !context.isObm() && !licensed, context != null && license != null && context.isCustomEnabled());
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
