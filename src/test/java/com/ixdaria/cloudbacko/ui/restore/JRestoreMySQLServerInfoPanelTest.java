/*
 * Runs the MariaDB server page of the restore wizard against a real server started once for the
 * whole class. The page reads its host, user and password from the connection info saved in the
 * backup set. It validates them by connecting, then applies them to the restore location, whose
 * restorer must list the server's databases.
 */
package com.ixdaria.cloudbacko.ui.restore;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.cloudbacko.DatabaseRestorer;
import com.ixdaria.cloudbacko.MariaDBRestoreLocation;
import com.ixdaria.cloudbacko.MySQLRestoreLocation;
import com.ixdaria.cloudbacko.MariaDbTestServer;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obx.core.restore.file.BackupSetInfo;
import com.ixdaria.obx.core.restore.file.ServerConnectionInfo;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Restoring a MariaDB backup set to another server: the server page against a MariaDB server
 * (Debian's mariadb-server) started for the test.
 */
class JRestoreMySQLServerInfoPanelTest
{
	/**
	 * A single static temporary folder serves both as the server's data folder and as the backup
	 * set's working folder for every test.
	 */
	@TempDir
	static Path dir;

	static MariaDbTestServer server;

	@BeforeAll
	static void startMariaDB() throws Exception
	{
		// Starts the server before any test, so that option can read its port.
		server = MariaDbTestServer.start(dir, "restore");
	}

	@AfterAll
	static void stopMariaDB() throws Exception
	{
		// The null check keeps a failed start from being hidden by a NullPointerException during
		// cleanup.
		if (server != null)
			server.stop();
	}

	/**
	 * Builds a restore option for a MariaDB backup set whose saved connection points at the test
	 * server as user "restore" with the given password.
	 */
	private static RestoreOption option(String password)
	{
		BackupSet set = new BackupSet();
		set.setID("1");
		set.setName("Shop");
		set.setType("MariaDB");
		set.setWorkingDir(dir.toString());
		BackupSetInfo info = new BackupSetInfo();
		info.setMariaDBConnectionInfo(new ServerConnectionInfo("127.0.0.1", Integer.toString(server.port), "restore", password));
		return new RestoreOption(new RestoreSet(set, info), new MariaDBRestoreLocation());
	}

	@Test
	void connectsWithTheSetsSavedServerAndListsItsDatabases() throws Exception
	{
		RestoreOption opt = option("secret");
		JRestoreMySQLServerInfoPanel panel = new JRestoreMySQLServerInfoPanel(opt);
		assertEquals("127.0.0.1", panel.getHost());
		assertEquals("restore", panel.getUsername());
		// Validation connects to the server, so reaching the next line means the password was
		// accepted.
		panel.validateInput();

		MySQLRestoreLocation loc = (MySQLRestoreLocation) opt.getRestoreLocation();
		panel.applyConnection(loc);
		// The restorer works in the backup set's restore temporary folder; it is closed in the
		// finally block even when the assertion fails.
		DatabaseRestorer restorer = loc.createRestorer(opt.backupSet, opt.backupSet.getRestoreTempWorkingDir().getPath(), null);
		try
		{
			assertTrue(restorer.listDatabaseNames().contains("sales"));
		}
		finally
		{
			restorer.close();
		}
		assertTrue(panel.buildProfile().isVerifyChecksum());
	}

	@Test
	void refusesBlankFieldsAndAWrongPassword()
	{
		JRestoreMySQLServerInfoPanel blank = new JRestoreMySQLServerInfoPanel(option(""));
		// A blank password is refused before any connection is tried, and the message is the
		// resource key rather than translated text.
		assertEquals("PASSWORD_CANNOT_BE_LEFT_BLANK", assertThrows(Exception.class, blank::validateInput).getMessage());

		JRestoreMySQLServerInfoPanel wrong = new JRestoreMySQLServerInfoPanel(option("wrong"));
		// A wrong password is passed to the server, and its "Access denied" SQLException reaches
		// the caller unchanged.
		assertTrue(assertThrows(java.sql.SQLException.class, wrong::validateInput).getMessage().contains("Access denied"));
	}
}
