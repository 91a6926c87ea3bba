/*
 * Calls the static path classifiers of MSExchangeBackupManager with a version string, a path and a
 * flag, once for a 2007 storage-group layout and once for a 14.0 layout.
 */
package com.ixdaria.afc.microsoft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The folder rules the Exchange backup validator and restore apply to a backup's paths. */
class MSExchangeBackupManagerTest
{
	@Test
	void storageGroupServerPaths()
	{
		String db = "Microsoft Exchange Server\\EX1\\First Storage Group\\Mailbox Store";
		assertEquals("DATABASE_TYPE", MSExchangeBackupManager.getUploadType("2007", db, true));
		// With the flag false, the bare server folder, given here in lower case, maps to an empty
		// string rather than to null.
		assertEquals("", MSExchangeBackupManager.getUploadType("2007", "microsoft exchange server\\EX1", false));
		assertTrue(MSExchangeBackupManager.isDatabaseDir("2007", db, true));
		// Forward slashes are accepted as separators as well as backslashes.
		assertTrue(MSExchangeBackupManager.isLogDir("2007", "Microsoft Exchange Server/EX1/First Storage Group", true));
		assertFalse(MSExchangeBackupManager.isVSSConfigXMLDir("2007", "", true));
		// Only a version string carrying VSS makes an empty path the VSS config folder.
		assertTrue(MSExchangeBackupManager.isVSSConfigXMLDir("2007 VSS", "", true));
	}

	@Test
	void dagDatabasesSitAtTheRoot()
	{
		assertEquals("MAILBOX_DATABASE_TYPE", MSExchangeBackupManager.getUploadType("14.0", "DB01", true));
		assertTrue(MSExchangeBackupManager.isDatabaseType("MAILBOX_DATABASE_TYPE"));
		assertTrue(MSExchangeBackupManager.isLogDir("14.0", "DB01", true));
		assertTrue(MSExchangeBackupManager.isVSSConfigXMLDir("14.0", "DB01", true));
		// A logs folder under a root-level database is not itself a database folder.
		assertFalse(MSExchangeBackupManager.isDatabaseDir("14.0", "DB01\\logs", true));
	}
}
