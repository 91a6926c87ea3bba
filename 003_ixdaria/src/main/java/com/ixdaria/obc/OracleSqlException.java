/*
 * Base of the Oracle error types here; callers catching SQLException also catch them.
 */
package com.ixdaria.obc;

import java.sql.SQLException;

public class OracleSqlException extends SQLException
{
	public OracleSqlException( String msg )
	{
		super( msg );
	}
}
