/*
 * Checked exception, with an optional message, for SQL Server missing here.
 */
package com.ixdaria.afc.microsoft;

public class SQLServerNotInstalled extends Exception
{
	public SQLServerNotInstalled()
	{
	}

	public SQLServerNotInstalled(String message)
	{
		super(message);
	}
}
