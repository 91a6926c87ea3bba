/*
 * Marks container entries, which backupDatabase tells apart from tablespaces by type.
 */
package com.ixdaria.obc;

public class OracleDirEntry extends OracleBackupItem
{
	public OracleDirEntry( String name, String parentPath, String leafName )
	{
		super( name, parentPath, leafName );
	}
}
