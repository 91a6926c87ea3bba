/*
 * Starts a temporary PostgreSQL cluster in BeforeAll, running its initdb and pg_ctl as the
 * postgres user through runuser. The cluster listens on a free loopback port with password login,
 * and a sales database is created. If those tools are absent, the assumption skips every test.
 * Each test builds a PostgreSQL set that already selects old_db, registers a backup manager with a
 * login, and loads the tree explorer. One test checks the listing and the selection toggle; the
 * other checks that a wrong password makes load throw SQLException. AfterAll stops the server only
 * while its pid file exists, then removes the directory.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ixdaria.cloudbacko.AppContext;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.PostgreSQLBackupManager;
import com.ixdaria.obx.core.restore.file.ServerConnectionInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The backup-source explorer of a PostgreSQL set against a PostgreSQL server (Debian's
 * postgresql) started for the test.
 */
class PostgreSQLTreeExplorerTest
{
	/**
	 * The folder of the server binaries. startPostgreSQL skips the class when initdb there cannot
	 * be run.
	 */
	static final String BIN = "/usr/lib/postgresql/15/bin/";

	static Path dir;

	static int port;

	/**
	 * Runs the command and waits for it to exit. Stderr is merged into pg.log, which each call
	 * rewrites. A nonzero exit fails the test, with the command line as the message.
	 */
	static void run(String... cmd) throws Exception
	{
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("pg.log").toFile()).start();
		assertEquals(0, p.waitFor(), () -> String.join(" ", cmd));
	}

	@BeforeAll
	static void startPostgreSQL() throws Exception
	{
		// A failed assumption aborts BeforeAll, so the tests are reported as skipped, not failed.
		assumeTrue(new File(BIN + "initdb").canExecute() && new File("/usr/sbin/runuser").canExecute());
		dir = Files.createTempDirectory("pgtest");
		Files.writeString(dir.resolve("pw"), "secret\n");
		// Binding port 0 gets a free port from the OS. The socket closes at once so the server can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		// The postgres user must own the temp dir to write the data folder and read the password
		// file.
		run("chown", "-R", "postgres", dir.toString());
		run("runuser", "-u", "postgres", "--", BIN + "initdb", "-D", dir.resolve("data").toString(), "-U", "postgres",
			"--pwfile=" + dir.resolve("pw"), "--auth=scram-sha-256");
		// -w makes pg_ctl wait until the server accepts connections. The socket dir and listen
		// address keep the server inside the temp dir and on loopback.
		run("runuser", "-u", "postgres", "--", BIN + "pg_ctl", "-D", dir.resolve("data").toString(), "-w", "-l", dir.resolve("server.log").toString(),
			"-o", "-p " + port + " -k " + dir + " -c listen_addresses=127.0.0.1", "start");
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + port + "/postgres", "postgres", "secret"))
		{
			c.createStatement().execute("CREATE DATABASE sales");
		}
	}

	@AfterAll
	static void stopPostgreSQL() throws Exception
	{
		// postmaster.pid exists only while the server runs, so a failed start skips the stop.
		// Immediate mode stops without waiting for clients.
		if (dir != null && Files.exists(dir.resolve("data/postmaster.pid")))
			run("runuser", "-u", "postgres", "--", BIN + "pg_ctl", "-D", dir.resolve("data").toString(), "-m", "immediate", "stop");
		if (dir != null)
			run("rm", "-rf", dir.toString());
	}

	private static BackupSet set()
	{
		BackupSet set = new BackupSet();
		set.setID("9");
		set.setName("Databases");
		set.setType("PostgreSQL");
		// old_db is selected but does not exist on the server.
		set.getSelectedSourceList().add("PostgreSQL" + File.separator + "old_db");
		return set;
	}

	@Test
	void listsTheLiveServersDatabasesAndSelectsOne() throws Exception
	{
		BackupSet set = set();
		AppContext.setBackupManager(set, new PostgreSQLBackupManager(set, new ServerConnectionInfo("127.0.0.1", Integer.toString(port), "postgres", "secret")));
		PostgreSQLTreeExplorer explorer = new PostgreSQLTreeExplorer(new RestoreItemTable());
		explorer.load(set);

		ExplorerNode root = explorer.getRootNode();
		List<String> names = new ArrayList<>();
		ExplorerNode sales = null, template = null;
		for (int i = 0; i < root.getChildCount(); i++)
		{
			ExplorerNode n = (ExplorerNode) root.getChildAt(i);
			names.add(n.toString());
			if ("sales".equals(n.toString()))
				sales = n;
			if ("template1".equals(n.toString()))
				template = n;
		}
		// The server's databases come first, with template0 not listed. The selected but absent
		// old_db is appended after them.
		assertEquals(List.of("postgres", "sales", "template1", "old_db"), names);
		// template1 is listed but carries a validation message.
		assertNotNull(explorer.getValidationMessage(template));

		// The first userSelect adds sales and marks the PostgreSQL root partial. The second
		// userSelect on the same node removes it again.
		assertNull(explorer.userSelect(sales));
		assertTrue(set.getSelectedSourceList().contains("PostgreSQL" + File.separator + "sales"));
		assertTrue(set.isPartial("PostgreSQL"));
		explorer.userSelect(sales);
		assertFalse(set.getSelectedSourceList().contains("PostgreSQL" + File.separator + "sales"));
	}

	@Test
	void aRefusedLoginFailsTheExplorer()
	{
		BackupSet set = set();
		AppContext.setBackupManager(set, new PostgreSQLBackupManager(set, new ServerConnectionInfo("127.0.0.1", Integer.toString(port), "postgres", "wrong")));
		// With the wrong password, load fails with the driver's SQLException.
		assertThrows(SQLException.class, () -> new PostgreSQLTreeExplorer(new RestoreItemTable()).load(set));
	}
}
