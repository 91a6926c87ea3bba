package com.ixdaria.obcs;

import com.ixdaria.obx.core.restore.file.ServerConnectionInfo;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * The source of a MariaDB backup set: a MariaDB server, reached and backed up as a MySQL server
 * (one dump per database under the set's "MariaDB" folder).
 */
public class MariaDBBackupManager extends MySQLBackupManager
{
	public MariaDBBackupManager(BackupSet backupSet, ServerConnectionInfo connection)
	{
		super(backupSet, connection);
	}
}
