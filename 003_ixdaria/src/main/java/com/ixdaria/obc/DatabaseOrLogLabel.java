package com.ixdaria.obc;

/**
 * The name of this computer as the Exchange upload tasks put it in their messages about
 * databases and public folders that are not active here, and in the selection path of a database.
 */
public class DatabaseOrLogLabel
{
	public static String getComputerName()
	{
		return Platform.getMachineName();
	}

	public static String getLabel()
	{
		return getComputerName();
	}
}
