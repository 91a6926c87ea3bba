/*
 * Adds no behaviour of its own: every constructor argument, including an MSSQLFileClasses request
 * generator, goes unchanged to DatabaseCopyFileFilter.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilter;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

public class ExchangeFileBackup
	extends DatabaseCopyFileFilter
{
	public ExchangeFileBackup( AppConfig appConfig, BackupSet backupProfile, RemoteBdb remoteBdb, BackupSetEvent event, String username, MSSQLFileClasses fileClasses )
	{
		super( appConfig, backupProfile, remoteBdb, event, username, fileClasses );
	}
}
