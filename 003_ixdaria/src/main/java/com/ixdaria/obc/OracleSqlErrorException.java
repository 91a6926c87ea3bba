/*
 * Wraps an Oracle SQL error message as an OracleSqlException.
 */
package com.ixdaria.obc;

public class OracleSqlErrorException extends OracleSqlException
{
	public OracleSqlErrorException( String msg )
	{
		super( msg );
	}
}
