/*
 * SqlServerBackup2 lists a SQL Server backup folder under a single root node named "Microsoft SQL
 * Server" and remaps paths under that name. Files are accepted when recursion is on or the file
 * name contains "master", and everything else is logged as a warning.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;

public class SqlServerBackup2 extends LocalDirectoryLister {

	public SqlServerBackup2(ObcRes res, BackupSet backupSet, BackupSetEvent event, long listFlag, boolean forFirstBackup) throws IOException {
		super(res, backupSet, event, listFlag, forFirstBackup);
	}

	protected void loadRoots(HotUploader uploader, BlockDB db) {
		BackupFile3 entry = fileToBackupEntry(new File(rootPath), "Microsoft SQL Server");
		entry.setType("T");
		db.putRow(new BackupFileKey("Current", entry), entry);
	}

	protected String isExcludedName(String name) {
		// With rootPath "C:\sql", "C:\sql\db\a.bak" becomes "Microsoft SQL Server\db\a.bak"; the
		// name must be longer than rootPath.
		return new StringBuffer().append("Microsoft SQL Server").append(File.separator).append(name.substring(rootPath.length() + 1)).toString();
	}

	protected boolean acceptFile(File f) {
		// The match is case-sensitive and anywhere in the name, so "mastercopy.bak" passes and
		// "Master.bak" does not.
		if (recurse || f.getName().indexOf("master") != -1)
			return true;
		else {
			event.fireLogWarnEvent(resources.getMessage("BS_MSSQL_NOT_ENABLED", f.getAbsolutePath()));
			return false;
		}
	}
}
