import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.BackupSetCmd;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.core.AppConfig;

import stubs.obs.ObsServer;
import com.ixdaria.obc.ObsAccount;

/**
 * The FILE backup job (what RunBackupSet and the GUI's FileBackupJob run) of a set with a folder
 * and a single file as sources, for an account with delta merge on, against the backup-server
 * stand-in.
 */
class FileSourcesTest
{
	@TempDir
	File dir;

	private ObsServer server;
	private int port;
	private File single;
	private final CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);

	private void post(String stub, String others) throws Exception
	{
		ObsAccount.post(port, stub, others);
	}

	/** Sources src/ (three files) and src2/d.txt; the account has delta block and delta merge on. */
	@BeforeEach
	void start() throws Exception
	{
		server = new ObsServer(new File(dir, "obs"));
		port = server.start(0);
		new File(dir, "src").mkdirs();
		for (String n : new String[] { "a", "b", "c" })
			Files.writeString(new File(dir, "src/" + n + ".txt").toPath(), n);
		single = new File(dir, "src2/d.txt");
		single.getParentFile().mkdirs();
		Files.writeString(single.toPath(), "delta\n".repeat(100));
		Files.writeString(new File(dir, "src2/e.txt").toPath(), "not selected");
		new File(dir, "work/temp").mkdirs();
		post("NewTrial", null);
		Properties user = server.getStore().user("alice");
		user.setProperty("ENABLED_DELTA_BLOCK", "Y");
		user.setProperty("ENABLED_DELTA_MERGE", "Y");
		server.getStore().saveUser("alice", user);
		post("SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" WORKING_DIR=\"" + new File(dir, "work")
			+ "\"><SEL-SOURCE>" + new File(dir, "src") + "</SEL-SOURCE><SEL-SOURCE>" + single + "</SEL-SOURCE></BACKUP_SET></ROOT>");
		new File(dir, "app").mkdirs();
		Files.writeString(new File(dir, "app/config.ini").toPath(), "app.system.product.name=obm\n");
		new File(dir, "settings/config").mkdirs();
		Files.writeString(new File(dir, "settings/config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port
			+ "\nID=alice\nPWD=pw\nCRYPTO-1001-KEY=secret\nCRYPTO-1001-FLAGS=" + cs.encodeFlags() + "\n");
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	/** Runs the set's backup; returns the job's record on the server. */
	private Properties backup() throws Exception
	{
		return backup("F");
	}

	/** Runs the set's backup in a delta mode (as RunBackupSet's DELTA argument; "" as the set says); returns the job's record on the server. */
	private Properties backup(String deltaMode) throws Exception
	{
		AppConfig config = new AppConfig(new File(dir, "app").getPath(), new File(dir, "settings").getPath());
		new ProfileLoader(config, null, false).fetchProfile();
		new BackupSetCmd(config, config.getBackupSetList().getBackupSetByID("1001"), "", new BackupSetEvent(), deltaMode).run();
		String job = server.getStore().jobs("alice", "1001").getLast();
		return server.getStore().job("alice", "1001", job);
	}

	@Test
	void aSingleFileSourceIsBackedUpAndRestored() throws Exception
	{
		backup();
		String job = server.getStore().jobs("alice", "1001").getLast();
		assertTrue(server.getStore().fileData("alice", "1001", job, single.getPath()) != null, "d.txt not backed up");
		assertTrue(server.getStore().fileData("alice", "1001", job, new File(dir, "src/a.txt").getPath()) != null, "a.txt not backed up");
		assertNull(server.getStore().fileData("alice", "1001", job, new File(dir, "src2/e.txt").getPath()), "e.txt is not a source");

		String log = restore(single.getPath(), "out", "Current");
		File restored = new File(dir, "out" + single);
		assertArrayEquals(Files.readAllBytes(single.toPath()), restored.isFile() ? Files.readAllBytes(restored.toPath()) : null, log);
	}

	/** Runs Restore of the set from a path as it was at a date into a folder of dir; returns what it printed. */
	private String restore(String from, String to, String date) throws Exception
	{
		File log = new File(dir, to + ".log");
		Process p = new ProcessBuilder(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "Restore",
			"-AppHome=" + new File(dir, "app"), "-SettingHome=" + new File(dir, "settings"), "-backupset=Docs", "-from=" + from,
			"-to=" + new File(dir, to), "-date=" + date, "-all")).redirectErrorStream(true).redirectOutput(log).start();
		p.getOutputStream().close();
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		return Files.readString(log.toPath());
	}

	/**
	 * Four backups of a changed file: the second uploads a delta, the third and fourth incremental
	 * deltas (a chain back to the full file), a restore at each job's date gives that date's bytes,
	 * and a restore of the latest from the root "/" gives the whole set.
	 */
	@Test
	void aChangedFileIsBackedUpAsDeltasAndRestoredAtEachDate() throws Exception
	{
		File big = new File(dir, "src/big.bin");
		byte[] b = new byte[200000];
		new Random(1).nextBytes(b);
		List<byte[]> versions = new ArrayList<>();
		List<String> jobs = new ArrayList<>();
		String[] modes = { "", "", "I", "I" };
		for (int run = 0; run < modes.length; run++)
		{
			if (run > 0)
				System.arraycopy(new byte[500], 0, b, 40000 * run, 500);
			Files.write(big.toPath(), b);
			versions.add(b.clone());
			backup(modes[run]);
			jobs.add(server.getStore().jobs("alice", "1001").getLast());
			Thread.sleep(1100);
		}
		for (int run = 1; run < modes.length; run++)
			assertEquals(run == 1 ? "D" : "I", fileType(jobs.get(run), big), "run " + (run + 1) + " uploaded no delta");
		for (int run = 0; run < modes.length; run++)
		{
			String log = restore(big.getPath(), "out" + run, jobs.get(run));
			File restored = new File(dir, "out" + run + big);
			assertArrayEquals(versions.get(run), restored.isFile() ? Files.readAllBytes(restored.toPath()) : null, log);
		}
		String log = restore("/", "all", "Current");
		for (File f : new File[] { big, single, new File(dir, "src/a.txt") })
		{
			File restored = new File(dir, "all" + f);
			assertArrayEquals(Files.readAllBytes(f.toPath()), restored.isFile() ? Files.readAllBytes(restored.toPath()) : null, log);
		}
	}

	/** The type the server keeps for a file of a job (F a full file, D a delta, I an incremental delta). */
	private String fileType(String job, File f) throws Exception
	{
		for (Properties p : server.getStore().files("alice", "1001", job))
			if (f.getPath().equals(p.getProperty("FILE_NAME")))
				return p.getProperty("TYPE");
		return null;
	}

	/** The delta merge the job asks for at its end logs in as the user, so the job ends without error. */
	@Test
	void theDeltaMergeLogsInAsTheUser() throws Exception
	{
		assertEquals("BS_STOP_SUCCESS", backup().getProperty("end.OTHERS"));
	}
}
