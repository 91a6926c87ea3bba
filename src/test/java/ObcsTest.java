import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Calendar;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obs.ObsServer;

/**
 * The scheduler daemon on an application home (its own JVM and jar) whose home.txt names one
 * setting home: a set due now is run by the scheduler's child programs against the backup-server
 * stand-in; a stop file ends the daemon.
 */
class ObcsTest
{
	@TempDir
	Path dir;

	private ObsServer server;
	private File app, home;
	private Thread daemon;
	private Throwable failure;

	/** Writes the application and setting homes; the profile, with the given sets, is on the stand-in and in Profile.sys. */
	private void install(String sets) throws Exception
	{
		server = new ObsServer(dir.resolve("obs").toFile());
		int port = server.start(0);
		app = dir.resolve("app").toFile();
		home = dir.resolve("home").toFile();
		new File(app, "jvm/bin").mkdirs();
		new File(app, "bin").mkdirs();
		new File(home, "config").mkdirs();
		new File(home, "work/temp").mkdirs();
		Files.createSymbolicLink(new File(app, "jvm/bin/java").toPath(), Path.of(System.getProperty("java.home"), "bin", "java"));
		// the application's jar: a manifest naming the classes of this build
		StringBuilder cp = new StringBuilder();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(new File(e).toURI()).append(' ');
		if (getClass().getClassLoader() instanceof java.net.URLClassLoader l) // the JUnit console's own loader
			for (java.net.URL u : l.getURLs())
				cp.append(u).append(' ');
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, cp.toString().trim());
		new JarOutputStream(new java.io.FileOutputStream(new File(app, "bin/obc.jar")), mf).close();
		Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
		Files.writeString(new File(app, "home.txt").toPath(), home.getAbsolutePath() + "\n");
		Files.writeString(new File(home, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port + "\nID=alice\nPWD=pw\n");
		String profile = "<ROOT><USER LOGIN_NAME=\"alice\" LANGUAGE=\"en\"/>" + sets + "</ROOT>";
		server.getStore().createUser("alice", "pw", java.util.Map.of("ENABLED_MYSQL", "Y"));
		Files.writeString(server.getStore().profileFile("alice").toPath(), profile);
		Files.writeString(new File(home, "config/Profile.sys").toPath(), profile);
	}

	/** A daily schedule due this minute, open for an hour. */
	private static String dueNow(String type) throws InterruptedException
	{
		if (Calendar.getInstance().get(Calendar.SECOND) > 50)
			Thread.sleep(11000);
		Calendar now = Calendar.getInstance();
		return "<DAILY_SCHEDULE ID=\"s\" NAME=\"Now\" HOUR=\"" + now.get(Calendar.HOUR_OF_DAY) + "\" MINUTE=\"" + now.get(Calendar.MINUTE)
			+ "\" DURATION=\"1\" BACKUP_TYPE=\"" + type + "\"/>";
	}

	private void startDaemon()
	{
		obcs o = new obcs(app.getAbsolutePath(), null);
		daemon = new Thread(() -> {
			try
			{
				o.runScheduler();
			}
			catch (Throwable e)
			{
				failure = e;
			}
		});
		daemon.start();
	}

	/** Waits until the scheduler's log holds the text; returns the log. */
	private String awaitLog(String text) throws Exception
	{
		File log = new File(home, "log/Scheduler/info.log");
		long end = System.currentTimeMillis() + 90000;
		String s = "";
		while (System.currentTimeMillis() < end && !s.contains(text))
		{
			Thread.sleep(500);
			s = log.exists() ? Files.readString(log.toPath()) : "";
		}
		return s;
	}

	@AfterEach
	void stop() throws Exception
	{
		if (daemon != null)
		{
			File stop = new File(app, "ipc/Scheduler/stop");
			stop.createNewFile();
			daemon.join(15000);
			assertFalse(daemon.isAlive());
			assertNull(failure);
			assertFalse(stop.exists());
			assertFalse(new File(app, "ipc/Scheduler/running").exists());
		}
		if (server != null)
			server.stop();
	}

	/** A second scheduler on the same application home waits for the first one's running file, then quits. */
	@Test
	void secondSchedulerWaitsAndQuits() throws Exception
	{
		install("");
		startDaemon();
		File running = new File(app, "ipc/Scheduler/running");
		for (int i = 0; i < 100 && !running.exists(); i++)
			Thread.sleep(100);
		long start = System.currentTimeMillis();
		new obcs(app.getAbsolutePath(), null).runScheduler();
		assertTrue(System.currentTimeMillis() - start >= 65000);
		assertTrue(daemon.isAlive() && running.exists());
	}

	/** Two setting homes with one login: the second is refused, and the stop file still ends the daemon normally. */
	@Test
	void secondHomeOfTheSameLoginIsRefused() throws Exception
	{
		install("");
		File home2 = dir.resolve("home2").toFile();
		new File(home2, "config").mkdirs();
		for (String f : List.of("config/config.sys", "config/Profile.sys"))
			Files.copy(new File(home, f).toPath(), new File(home2, f).toPath());
		Files.writeString(new File(app, "home.txt").toPath(), home + "\n" + home2 + "\n");
		startDaemon();
		File log = new File(app, "log/Scheduler/info.log");
		for (int i = 0; i < 300 && !(log.exists() && Files.readString(log.toPath()).contains("Cannot start scheduler")); i++)
			Thread.sleep(100);
		assertTrue(Files.readString(log.toPath()).contains("Cannot start scheduler. User: 'alice' Home: '" + home + "'"));
	}

	/** A set without encryption keeps its retention, resumable flag and description in config.sys. */
	@Test
	void setWithoutEncryptionKeepsItsFieldsInConfig() throws Exception
	{
		File f = dir.resolve("config.sys").toFile();
		com.ixdaria.obcs.ServerConfigFile config = new com.ixdaria.obcs.ServerConfigFile(f);
		config.putBackupSet("1001", new com.ixdaria.obcs.BackupSet("Docs", "", "Y", "30", 128));
		config.save();
		config.load(f);
		com.ixdaria.obcs.BackupSet set = config.getBackupSet("1001");
		assertEquals(List.of("30", "", "Y", "Docs"), List.of(set.getRetention(), set.getEncryption(), set.getResumableBackup(), set.getDescription()));
	}

	/** The scheduler's log folder and a set's IPC folders are writable by their owner only. */
	@Test
	void foldersAreNotWritableByOthers() throws Exception
	{
		install("<BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" WORKING_DIR=\"" + dir.resolve("home/work") + "\"></BACKUP_SET>");
		startDaemon();
		awaitLog("Scheduler started.");
		for (File f : List.of(new File(app, "log"), new File(home, "ipc/BackupSet"), new File(home, "ipc/BackupSet/1001")))
			assertFalse(Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OTHERS_WRITE), f.getPath());
	}

	/** Two file sets due in the same minute: both children back up all their files at once. */
	@Test
	void twoSetsDueTogetherBothBackUp() throws Exception
	{
		String sets = "", due = dueNow("FILE");
		for (String id : List.of("1001", "1002"))
		{
			File docs = dir.resolve("docs" + id).toFile();
			docs.mkdirs();
			Files.writeString(new File(docs, "a.txt").toPath(), "hello " + id);
			sets += "<BACKUP_SET ID=\"" + id + "\" NAME=\"Docs" + id + "\" TYPE=\"FILE\" WORKING_DIR=\"" + dir.resolve("home/work") + "\"><SEL-SOURCE>" + docs
				+ "</SEL-SOURCE>" + due + "</BACKUP_SET>";
		}
		install(sets);
		startDaemon();
		awaitLog("[Docs1001 (1001)] Finished running backup");
		String log = awaitLog("[Docs1002 (1002)] Finished running backup");
		for (String id : List.of("1001", "1002"))
		{
			List<String> jobs = server.getStore().jobs("alice", id);
			assertFalse(jobs.isEmpty(), log);
			byte[] a = server.getStore().fileData("alice", id, jobs.getLast(), dir.resolve("docs" + id + "/a.txt").toString());
			assertNotNull(a, id + ": " + log);
			assertArrayEquals(("hello " + id).getBytes(), new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(a)).readAllBytes(), log);
		}
	}

	/** A file set due now: its RunBackupSet child backs the folder up to the stand-in. */
	@Test
	void scheduledChildBacksUpTheFolder() throws Exception
	{
		File docs = dir.resolve("docs").toFile();
		docs.mkdirs();
		Files.writeString(new File(docs, "a.txt").toPath(), "hello");
		install("<BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" WORKING_DIR=\"" + dir.resolve("home/work") + "\"><SEL-SOURCE>" + docs
			+ "</SEL-SOURCE>" + dueNow("FILE") + "</BACKUP_SET>");
		startDaemon();
		String log = awaitLog("Finished running backup");
		List<String> jobs = server.getStore().jobs("alice", "1001");
		assertFalse(jobs.isEmpty(), log);
		assertTrue(server.getStore().job("alice", "1001", jobs.getLast()).containsKey("end"), log);
		assertArrayEquals("hello".getBytes(), new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(server.getStore().fileData("alice", "1001", jobs.getLast(), new File(docs, "a.txt").getPath()))).readAllBytes(), log);
	}

	/** A MySQL set due now: the spool child, then the upload child, run against MariaDB and the stand-in. */
	@Test
	void mySqlSetRunsSpoolThenUploadChildren() throws Exception
	{
		assumeTrue(new File("/usr/sbin/mariadbd").canExecute() && new File("/usr/bin/mysqldump").canExecute());
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		File db = dir.resolve("db").toFile();
		String user = "--user=" + System.getProperty("user.name");
		assertEquals(0, new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + db, "--auth-root-authentication-method=normal", user)
			.redirectErrorStream(true).redirectOutput(dir.resolve("install.log").toFile()).start().waitFor());
		Process mariadb = new ProcessBuilder("mariadbd", "--no-defaults", "--datadir=" + db, "--socket=" + db + "/sock", "--port=" + port,
			"--bind-address=127.0.0.1", user, "--skip-log-bin").redirectErrorStream(true).redirectOutput(dir.resolve("db.log").toFile()).start();
		try
		{
			String sql = "CREATE DATABASE shop; CREATE TABLE shop.items(id INT); CREATE USER 'obm'@'127.0.0.1' IDENTIFIED BY 'secret';"
				+ " GRANT ALL ON *.* TO 'obm'@'127.0.0.1';";
			for (int i = 0; i < 100 && new ProcessBuilder("mariadb", "--no-defaults", "-S", db + "/sock", "-uroot", "-e", sql).start().waitFor() != 0; i++)
				Thread.sleep(200);
			install("<BACKUP_SET ID=\"1002\" NAME=\"Shop\" TYPE=\"MySQL\" WORKING_DIR=\"" + dir.resolve("home/work") + "\" ORACLE_HOST=\"127.0.0.1\" TNS_PORT=\""
				+ port + "\" ADMIN_USERNAME=\"obm\" ADMIN_PASSWORD=\"secret\" DATA_PATH=\"/usr/bin\"><SEL-SOURCE>MySQL" + File.separator
				+ "shop</SEL-SOURCE>" + dueNow("DATABASE") + "</BACKUP_SET>");
			startDaemon();
			String log = awaitLog("Finished uploading data");
			int spooled = log.indexOf("Finished spooling data");
			assertTrue(spooled >= 0 && spooled < log.indexOf("Uploading data"), log);
			// one job on the server, opened and closed by the two children (the dump itself waits
			// for a licensed account, which the stand-in does not grant)
			List<String> jobs = server.getStore().jobs("alice", "1002");
			assertEquals(1, jobs.size(), log);
			assertTrue(server.getStore().job("alice", "1002", jobs.getLast()).keySet().containsAll(List.of("start", "end")), log);
		}
		finally
		{
			mariadb.destroy();
		}
	}
}
