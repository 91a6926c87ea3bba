/*
 * Reports missing Java system privileges with a resource message read once at class load;
 * backupDatabase raises it for ORA-29532.
 */
package com.ixdaria.obc;

public class OracleJavaPrivException extends OracleSqlException
{
	private final static String noJavaSysPrivMessage = OracleDBBackupEngine2.getRes().getMessage( "ORA_NO_JAVA_SYS_PRIV" );
	
	public OracleJavaPrivException()
	{
		super( noJavaSysPrivMessage );
	}
}
