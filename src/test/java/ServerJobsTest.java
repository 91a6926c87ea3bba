/*
 * Each test gets a fresh ObsServer with a trial account holding two file sets, plus an application
 * home and a setting home whose config.sys points at the server's port. Each command-line
 * program's main runs in a child JVM with those paths as arguments, and the test checks the exit
 * code and merged output. One test first uploads a file block through NewFile in this JVM so the
 * job and file listings have something to print. Another rewrites only the password to check the
 * refusal.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obc.FieldLengthParamList;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.NewFile;

import stubs.obs.ObsServer;
import com.ixdaria.obc.ObsAccount;

/**
 * The server jobs of the command-line programs (GetProfile, ListBackupSet, ListBackupJob,
 * ListBackupSetFiles), each run from its main in its own JVM against the backup-server stand-in.
 */
class ServerJobsTest
{
	@TempDir
	File dir;

	private ObsServer server;
	private int port;
	private File appHome;
	private File settingHome;

	@BeforeEach
	void start() throws Exception
	{
		server = new ObsServer(new File(dir, "obs"));
		// Port 0 lets the server pick a free port; the returned one goes into config.sys so the
		// children reach this server.
		port = server.start(0);
		post("NewTrial", null);
		post("SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\"/>"
			+ "<BACKUP_SET ID=\"1002\" NAME=\"Mail\" TYPE=\"FILE\"/></ROOT>");
		appHome = new File(dir, "app");
		appHome.mkdirs();
		Files.writeString(new File(appHome, "config.ini").toPath(), "app.system.product.name=obm\n");
		settingHome = new File(dir, "settings");
		// Must follow the server start, since the settings embed the port it returned.
		writeSettings("pw");
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	private void post(String stub, String others) throws Exception
	{
		ObsAccount.post(port, stub, others);
	}

	private void writeSettings(String password) throws Exception
	{
		File config = new File(settingHome, "config");
		config.mkdirs();
		Files.writeString(new File(config, "config.sys").toPath(),
			"PROTOCOL=http\nHOST=127.0.0.1:" + port + "\nID=alice\nPWD=" + password + "\n");
	}

	/** Runs a program's main in a new JVM; returns its exit code, then its output. */
	private String[] run(String main, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// A child still running after 120 seconds is killed, and the output it gave so far becomes
		// the error.
		if (!p.waitFor(120, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			throw new AssertionError(main + " did not end: " + new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		}
		// The exit code comes first, as a string so tests compare it with "0", and the output
		// second.
		return new String[] { Integer.toString(p.exitValue()), new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8) };
	}

	@Test
	void getProfileSavesTheProfileTheServerHolds() throws Exception
	{
		String[] r = run("GetProfile", appHome.getPath(), settingHome.getPath());
		assertEquals("0", r[0], r[1]);
		String saved = Files.readString(new File(settingHome, "config/Profile.sys").toPath());
		assertTrue(saved.contains("NAME=\"Docs\"") && saved.contains("NAME=\"Mail\""), saved);
	}

	@Test
	void listBackupSetPrintsTheSets() throws Exception
	{
		String[] r = run("ListBackupSet", appHome.getPath(), settingHome.getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BackupSet Name= Docs, ID= 1001") && r[1].contains("BackupSet Name= Mail, ID= 1002"), r[1]);
	}

	@Test
	void listBackupJobAndFilesPrintWhatWasUploaded() throws Exception
	{
		AppConfig config = new AppConfig(appHome.getPath(), settingHome.getPath());
		// The job identifier given here is the one ListBackupJob must print below; the block names
		// the file path that ListBackupSetFiles must print.
		NewFile block = new NewFile("alice", "pw", "1001", "2026-01-02-03-04-05", 0, config);
		block.addFileBlock(new com.ixdaria.obc.core.bset.rpc.FieldLengthParamList("/home/alice/a.txt", "2026-01-02-03-04-05", 0L, "400",
			"F", "", 1, 1, 0L, 0L));
		block.send().close();

		// These two programs take the set name between the application home and the setting home.
		String[] jobs = run("ListBackupJob", appHome.getPath(), "Docs", settingHome.getPath());
		assertEquals("0", jobs[0], jobs[1]);
		assertTrue(jobs[1].contains("Docs [1001]") && jobs[1].contains("2026-01-02-03-04-05"), jobs[1]);

		String[] files = run("ListBackupSetFiles", appHome.getPath(), "Docs", settingHome.getPath());
		assertEquals("0", files[0], files[1]);
		assertTrue(files[1].contains("/home/alice/a.txt"), files[1]);
	}

	@Test
	void wrongPasswordIsRefused() throws Exception
	{
		// Only the password changes, so the nonzero exit and the exception name in the output come
		// from it.
		writeSettings("not-the-password");
		String[] r = run("ListBackupSet", appHome.getPath(), settingHome.getPath());
		assertNotEquals("0", r[0]);
		assertTrue(r[1].contains("PasswordIncorrectException"), r[1]);
	}
}
