/*
 * Reports that the database is not in archived log mode, with a resource message loaded once with
 * the class.
 */
package com.ixdaria.obc;

public class OracleNotArchivedException extends OracleSqlException
{
	private final static String notArchivedLogMessage = OracleDBBackupEngine2.getRes().getMessage( "ORA_NOT_ARCHIVED_LOG_MODE" );
	
	public OracleNotArchivedException()
	{
		super( notArchivedLogMessage );
	}
}
