package com.ixdaria.afc.microsoft;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import org.junit.jupiter.api.Test;

/**
 * The SQL Server helper (behind ListSQL and the MSSQL set type) stops at its host check where the
 * native SQL Server library cannot be had.
 */
class SQLServerMgrTest
{
	@Test
	void reportsTheMissingNativeLibrary()
	{
		assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		assertThrows(SQLServerExpt.UnableToLoadLibrary.class, () -> SQLServerMgr.getInstance(new SQLServerBackupEvent()));
	}
}
