package com.ixdaria.cloudbacko;

/**
 * A MariaDB server to restore databases to.
 */
public class MariaDBRestoreLocation extends MySQLRestoreLocation
{
	@Override
	public String getType()
	{
		return "MariaDB";
	}
}
