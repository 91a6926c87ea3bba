package com.ixdaria.obc.core;

/**
 * Which edition of the client runs, as set from the application context when it is installed
 * (ObcUiContext.setContext). The custom edition is the one branded by an enabled custom.xml; the
 * free edition is the standard product without any licensed feature level.
 */
public class EditionUtil
{
	private static boolean freeEdition = false;
	private static boolean customEdition = false;

	public static void setEdition(boolean free, boolean custom)
	{
		freeEdition = free;
		customEdition = custom;
	}

	public static boolean isCustomEdition()
	{
		return customEdition;
	}

	public static boolean isFreeEdition()
	{
		return freeEdition;
	}
}
