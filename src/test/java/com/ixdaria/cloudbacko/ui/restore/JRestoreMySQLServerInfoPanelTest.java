package com.ixdaria.cloudbacko.ui.restore;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ixdaria.cloudbacko.DatabaseRestorer;
import com.ixdaria.cloudbacko.MariaDBRestoreLocation;
import com.ixdaria.cloudbacko.MySQLRestoreLocation;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obx.core.restore.file.BackupSetInfo;
import com.ixdaria.obx.core.restore.file.ServerConnectionInfo;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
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
	@TempDir
	static Path dir;

	static Process server;

	static int port;

	@BeforeAll
	static void startMariaDB() throws Exception
	{
		assumeTrue(new File("/usr/sbin/mariadbd").canExecute() && new File("/usr/bin/mariadb-install-db").canExecute());
		File data = dir.resolve("data").toFile();
		Process install = new ProcessBuilder("/usr/bin/mariadb-install-db", "--no-defaults", "--user=root", "--datadir=" + data,
			"--auth-root-authentication-method=normal").redirectErrorStream(true).redirectOutput(dir.resolve("install.log").toFile()).start();
		assertEquals(0, install.waitFor());
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		Path init = Files.writeString(dir.resolve("init.sql"),
			"DELETE FROM mysql.global_priv WHERE User='';\nFLUSH PRIVILEGES;\nCREATE USER 'restore'@'%' IDENTIFIED BY 'secret';\nGRANT ALL ON *.* TO 'restore'@'%';\nCREATE DATABASE sales;\n");
		server = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--user=root", "--datadir=" + data, "--port=" + port,
			"--bind-address=127.0.0.1", "--socket=" + dir.resolve("mysqld.sock"), "--pid-file=" + dir.resolve("mysqld.pid"),
			"--init-file=" + init).redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
		for (int i = 0; i < 300; i++)
		{
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return;
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
		fail("MariaDB did not start: " + Files.readString(dir.resolve("server.log")));
	}

	@AfterAll
	static void stopMariaDB() throws Exception
	{
		if (server != null)
		{
			server.destroy();
			server.waitFor();
		}
	}

	private static RestoreOption option(String password)
	{
		BackupSet set = new BackupSet();
		set.setID("1");
		set.setName("Shop");
		set.setType("MariaDB");
		set.setWorkingDir(dir.toString());
		BackupSetInfo info = new BackupSetInfo();
		info.setMariaDBConnectionInfo(new ServerConnectionInfo("127.0.0.1", Integer.toString(port), "restore", password));
		return new RestoreOption(new RestoreSet(set, info), new MariaDBRestoreLocation());
	}

	@Test
	void connectsWithTheSetsSavedServerAndListsItsDatabases() throws Exception
	{
		RestoreOption opt = option("secret");
		JRestoreMySQLServerInfoPanel panel = new JRestoreMySQLServerInfoPanel(opt);
		assertEquals("127.0.0.1", panel.getHost());
		assertEquals("restore", panel.getUsername());
		panel.validateInput();

		MySQLRestoreLocation loc = (MySQLRestoreLocation) opt.getRestoreLocation();
		panel.applyConnection(loc);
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
		assertEquals("PASSWORD_CANNOT_BE_LEFT_BLANK", assertThrows(Exception.class, blank::validateInput).getMessage());

		JRestoreMySQLServerInfoPanel wrong = new JRestoreMySQLServerInfoPanel(option("wrong"));
		assertTrue(assertThrows(java.sql.SQLException.class, wrong::validateInput).getMessage().contains("Access denied"));
	}
}
