/*
 * Starts a throwaway MariaDB server once for the class, seeds it with a database of two tables and
 * a login user, and runs the MySQL backup classes against it over TCP on 127.0.0.1. The static
 * fields hold the server process, its data folder and its port, which mySqlSet and the upload test
 * both read, so every test relies on startMariaDb having finished. The upload test also starts a
 * backup server from stubs.obs, loads a profile from it and checks what arrives there for an
 * account with and without the MySQL module.
 */
package com.ixdaria.obc;

// Needs Debian's mariadb-server (.ci/run).

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obs.ObsServer;

/**
 * The MySQL spool stage (MySqlBackup: JDBC listing and mysqldump) against a MariaDB server started
 * in a temporary folder, on a database with two tables. Skipped where no mariadbd is installed.
 */
class MySqlBackupTest
{
	static File dir;
	static Process server;
	static int port;

	@BeforeAll
	static void startMariaDb() throws Exception
	{
		// Both binaries are needed: mariadbd for the server, and mysqldump in /usr/bin, the data
		// path that mySqlSet gives the set; if either is missing, every test in the class is
		// skipped rather than failed.
		assumeTrue(new File("/usr/sbin/mariadbd").canExecute() && new File("/usr/bin/mysqldump").canExecute());
		dir = Files.createTempDirectory("mariadb").toFile();
		// Binding port 0 lets the OS choose a free port; the socket is closed at once so mariadbd
		// can bind the same number.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		// Creates the system tables in dir/data; --no-defaults keeps any my.cnf on the machine out
		// of it, and running as the current user avoids needing the system root account.
		run("mariadb-install-db", "--no-defaults", "--datadir=" + dir + "/data", "--auth-root-authentication-method=normal", "--user=" + System.getProperty("user.name"));
		// Runs the server in the background with its socket file in dir and its TCP port bound
		// only to loopback; its output goes to server.log, and binary logging is off.
		server = new ProcessBuilder("mariadbd", "--no-defaults", "--datadir=" + dir + "/data", "--socket=" + dir + "/sock",
				"--port=" + port, "--bind-address=127.0.0.1", "--user=" + System.getProperty("user.name"), "--skip-log-bin")
				.redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
		String sql = "CREATE DATABASE shop; CREATE TABLE shop.items(id INT PRIMARY KEY, name VARCHAR(20));"
				+ " CREATE TABLE shop.orders(id INT, item INT); INSERT INTO shop.items VALUES (1,'pen');"
				+ " CREATE USER 'obm'@'127.0.0.1' IDENTIFIED BY 'secret'; GRANT ALL ON *.* TO 'obm'@'127.0.0.1';";
		// Retries the seed script up to 100 times, 200 ms apart (about 20 seconds), because the
		// client can only connect once the server has finished starting; the first exit code 0
		// means both startup and seeding worked.
		for (int i = 0; i < 100; i++)
		{
			if (new ProcessBuilder("mariadb", "--no-defaults", "-S", dir + "/sock", "-uroot", "-e", sql).inheritIO().start().waitFor() == 0)
				return;
			Thread.sleep(200);
		}
		// Reached only when all 100 attempts failed, which fails the whole class during setup.
		throw new IllegalStateException("MariaDB did not start");
	}

	@AfterAll
	static void stopMariaDb()
	{
		// Guards the case where the assumption aborted setup before the process was started,
		// leaving server null.
		if (server != null)
			server.destroy();
	}

	/**
	 * Runs a command that shares the test's stdin and stdout, and asserts exit code 0, with the
	 * command line as the failure message.
	 */
	static void run(String... cmd) throws Exception
	{
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor(), String.join(" ", cmd));
	}

	/**
	 * Builds an unsaved MySQL backup set that points at the test server on the class's port as
	 * user obm; the single selected path is the MySQL root, under which the dump of shop appears
	 * as MySQL/shop.sql, and the empty exclusion list leaves nothing out.
	 */
	static BackupSet mySqlSet(AppConfig config, String password)
	{
		BackupSet set = new BackupSet(config);
		set.setType("MySQL");
		set.setHost("127.0.0.1");
		set.setPort(Integer.toString(port));
		set.setUser("obm");
		set.setPassword(password);
		set.setDataPath("/usr/bin");
		set.setSelectedPaths(new ArrayList(Arrays.asList("MySQL")));
		set.setExcludedPaths(new ArrayList());
		return set;
	}

	@Test
	void dumpsEachSelectedDatabase(@TempDir File home) throws Exception
	{
		AppConfig config = new AppConfig(home.getPath(), home.getPath());
		config.getProfileFile().getParentFile().mkdirs(); // a run has the profile's folder (the options file goes there)
		BackupSet set = mySqlSet(config, "secret");
		File work = new File(home, "spool");
		// Runs the spool stage straight into the work folder, with the current time as the job
		// time; a fresh BackupSetEvent is passed and nothing in it is checked.
		new MySqlBackup(set.getPort(), set.getUser(), set.getPassword(), work.getPath(), System.currentTimeMillis(), set, new BackupSetEvent(), config).backup();
		String dump = Files.readString(new File(work, "MySQL/shop.sql").toPath());
		// Backtick-quoted table names are how mysqldump writes them, so these checks show that
		// both CREATE statements and the row's value reached shop.sql; the dump text is the
		// failure message.
		assertTrue(dump.contains("CREATE TABLE `items`") && dump.contains("CREATE TABLE `orders`"), dump);
		assertTrue(dump.contains("'pen'"));
	}

	@Test
	void wrongPasswordGivesTheServerError(@TempDir File home) throws Exception
	{
		AppConfig config = new AppConfig(home.getPath(), home.getPath());
		BackupSet set = mySqlSet(config, "wrong");
		// Only the listing is run, so the server refuses the login before any dump starts, and the
		// server's "Access denied" text must reach the thrown message.
		MySqlBackup backup = new MySqlBackup(set.getPort(), set.getUser(), set.getPassword(), home.getPath(), 0L, set, new BackupSetEvent(), config);
		Exception e = assertThrows(Exception.class, backup::listDatabases);
		assertTrue(e.getMessage().contains("Access denied"), e.getMessage());
	}

	/**
	 * Sends one client request to the backup server on obsPort with the account's login, with the
	 * optional XML in OTHERS as UTF-8 bytes; the response is closed unread.
	 */
	static void post(int obsPort, String stub, String others) throws Exception
	{
		FieldLengthParamList p = new FieldLengthParamList();
		p.add("LOGIN_NAME", "alice");
		p.add("PASSWORD", "pw");
		if (others != null)
			p.add("OTHERS", others.getBytes(StandardCharsets.UTF_8));
		new HttpConnector(null, null, 10000).send("127.0.0.1", Integer.toString(obsPort), "/obs/obc/" + stub + ".obc?u=alice", p, null).close();
	}

	/**
	 * The stages SpoolMySQLData and UploadMySQLData run: the dump reaches the backup server when
	 * the account has the MySQL add-on, and nothing is uploaded when it has not.
	 */
	@Test
	void spoolThenUploadSendsTheDumpToTheServer(@TempDir File dir) throws Exception
	{
		// With module Y the helper returns null, meaning shop.sql reached the server and its
		// content was checked; with N it returns the job's file list on the server, which must be
		// empty.
		assertEquals(null, spoolAndUpload(new File(dir, "with"), "Y"));
		assertTrue(spoolAndUpload(new File(dir, "without"), "N").isEmpty());
	}

	/** The dump the server got of shop, or the server's files when it got none. */
	static List spoolAndUpload(File dir, String module) throws Exception
	{
		// Each call gets its own server in its own folder on a free port, so the with and without
		// runs share no state.
		ObsServer obs = new ObsServer(new File(dir, "obs"));
		int obsPort = obs.start(0);
		try
		{
			// ENABLED_MYSQL is the account flag that decides whether the upload goes through; the
			// caller passes Y or N here.
			obs.getStore().createUser("alice", "pw", java.util.Map.of("ENABLED_MYSQL", module));
			// Stores a profile with set 1002 of type MySQL; ORACLE_HOST, TNS_PORT and the ADMIN_
			// attributes carry the host, port, user and password of the MySQL server, and
			// SEL-SOURCE selects shop under MySQL using the platform's path separator.
			post(obsPort, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1002\" NAME=\"Shop\" TYPE=\"MySQL\" WORKING_DIR=\"" + new File(dir, "work")
				+ "\" ORACLE_HOST=\"127.0.0.1\" TNS_PORT=\"" + port + "\" ADMIN_USERNAME=\"obm\" ADMIN_PASSWORD=\"secret\" DATA_PATH=\"/usr/bin\"><SEL-SOURCE>MySQL"
				+ File.separator + "shop</SEL-SOURCE></BACKUP_SET></ROOT>");
			new File(dir, "work/temp").mkdirs();
			File app = new File(dir, "app");
			app.mkdirs();
			// config.ini names the product, and config.sys points the client at the local backup
			// server over http with the account's login.
			Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
			File settings = new File(dir, "settings");
			new File(settings, "config").mkdirs();
			Files.writeString(new File(settings, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + obsPort + "\nID=alice\nPWD=pw\n");
			AppConfig config = new AppConfig(app.getPath(), settings.getPath());
			// Pulls the profile from the server into config, after which set 1002 can be looked up
			// by its id.
			new ProfileLoader(config, null, false).fetchProfile();
			BackupSet set = config.getBackupSetList().getBackupSetByID("1002");
			String job = "2026-01-02-03-04-05";

			// The spool stage stops at the licence check (the stand-in grants no licence), so the
			// dump it would make is made by its dumper.
			new MySqlBackupLogic(config, set, job, "F", new BackupSetEvent()).run();
			// The spool folder is the set's temp folder plus its id; the explicit dump below
			// writes there so that the upload stage finds the file.
			File spool = new File(set.getTempDir(), set.getId());
			// This shows that the spool stage dumped nothing, so shop.sql on the server can only
			// come from the explicit backup call.
			assertTrue(!new File(spool, "MySQL/shop.sql").exists(), "spooled without a licence");
			new MySqlBackup(set.getPort(), set.getUser(), set.getPassword(), spool.getPath(), 0L, set, new BackupSetEvent(), config).backup();
			// The upload stage runs with the same job name and the F type; whether it sends the
			// spooled dump depends on the account's MySQL flag.
			new MySQLBackupCmd(config, set, job, "F", new BackupSetEvent(), settings.getPath()).run();

			List<String> jobs = obs.getStore().jobs("alice", "1002");
			assertTrue(!jobs.isEmpty(), "no job recorded");
			// The last job recorded is the one this upload made.
			String last = jobs.get(jobs.size() - 1);
			byte[] data = obs.getStore().fileData("alice", "1002", last, "MySQL" + File.separator + "shop.sql");
			// No shop.sql in the job means nothing was uploaded, so the job's file list is
			// returned for the caller to check.
			if (data == null)
				return obs.getStore().files("alice", "1002", last);
			// The stored file is gzip-compressed, so it is unpacked before the dump text is
			// searched.
			String dump = new String(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(data)).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(dump.contains("CREATE TABLE `items`") && dump.contains("'pen'"), dump);
			return null;
		}
		finally
		{
			// Stops the server even when an assertion failed, so its port and threads do not
			// outlive the call.
			obs.stop();
		}
	}
}
