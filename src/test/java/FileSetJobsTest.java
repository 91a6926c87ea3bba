/*
 * Runs the FILE set's programs in child JVMs against an ObsServer set up before each test: a trial
 * account alice with delta blocks on, set 1001 "Docs" over a docs folder, and a config.sys with
 * the server address, the login and an encryption key and flags for set 1001. run feeds a program
 * its answers and returns its output; backup and restore build on it. The tests cover an encrypted
 * full backup followed by a delta, the listing and a restore of each job; SeedLoad into a local
 * folder; and a stop request sent through the set's IPC files.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

import com.ixdaria.obc.CryptoSettings;

import stubs.obs.ObsServer;
import static com.ixdaria.obc.ObsAccount.post;

/** The FILE set's jobs, each from its program's main in a child JVM, against the backup-server stand-in. */
class FileSetJobsTest
{
	@TempDir
	File dir;

	private ObsServer server;
	private File app, settings, docs;
	/**
	 * One settings object for all tests; its encodeFlags goes into config.sys, so the set's
	 * backups are encrypted with this key.
	 */
	private final CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);

	@BeforeEach
	void start() throws Exception
	{
		server = new ObsServer(new File(dir, "obs"));
		int port = server.start(0);
		docs = new File(dir, "docs");
		new File(docs, "sub").mkdirs();
		File work = new File(dir, "work");
		new File(work, "temp").mkdirs();
		// NewTrial makes the account; the next line reads it back as alice.
		post(port, "NewTrial", null);
		Properties user = server.getStore().user("alice");
		// Delta blocks enabled, so the second backup in the first test can send the changed file
		// as a delta.
		user.setProperty("ENABLED_DELTA_BLOCK", "Y");
		server.getStore().saveUser("alice", user);
		post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" WORKING_DIR=\"" + work
			+ "\"><SEL-SOURCE>" + docs + "</SEL-SOURCE></BACKUP_SET></ROOT>");
		app = new File(dir, "app");
		app.mkdirs();
		Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
		settings = new File(dir, "settings");
		new File(settings, "config").mkdirs();
		// CRYPTO-1001-KEY and CRYPTO-1001-FLAGS apply to set 1001 only, the set in the profile
		// above.
		Files.writeString(new File(settings, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port
			+ "\nID=alice\nPWD=pw\nCRYPTO-1001-KEY=secret\nCRYPTO-1001-FLAGS=" + cs.encodeFlags() + "\n");
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}


	/** Runs a program's main in a new JVM, answering its prompts with input; returns what it printed. */
	private String run(String input, String main, String... args) throws Exception
	{
		// The child uses this JVM's java and class path, so it runs the same build as the test.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(List.of(args));
		File log = new File(dir, main + ".log");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		// The answers are written and stdin is then closed, so a program that asks again sees end
		// of input instead of waiting.
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		// On the 120-second timeout the child is killed and awaited, so the log is complete before
		// it is read.
		if (!ended)
			p.destroyForcibly().waitFor();
		String text = Files.readString(log.toPath());
		assertTrue(ended, main + " did not end: " + text);
		return text;
	}

	private String backup() throws Exception
	{
		// "Y" answers RunBackupSet's prompt; the last job listed for set 1001 is taken as the one
		// this backup made.
		String out = run("Y\n", "RunBackupSet", app.getPath(), "Docs", "FILE", settings.getPath());
		assertTrue(out.contains("Running [Docs]"), out);
		return server.getStore().jobs("alice", "1001").getLast();
	}

	private void restore(String job, File to, byte[]... files) throws Exception
	{
		// -date picks the job and -from the folder to restore from it; the output is kept for the
		// failure messages.
		String out = run("", "Restore", "-AppHome=" + app, "-SettingHome=" + settings, "-backupset=Docs", "-from=" + docs, "-to=" + to, "-date=" + job, "-all");
		String[] names = { "a.bin", "b.txt", "sub/c.txt" };
		for (int i = 0; i < names.length; i++)
		{
			// Restored files lie under the target at the full original path, for example out1 +
			// docs path + /sub/c.txt.
			File f = new File(to, docs.getPath() + "/" + names[i]);
			// A missing file compares as null, so the assertion fails and shows the file's length
			// and the program's output.
			assertArrayEquals(files[i], f.isFile() ? Files.readAllBytes(f.toPath()) : null, names[i] + " of " + job + " (" + f.length() + "): " + out);
		}
	}

	/** Encrypted backup, a delta of the changed file, the listing, and a restore of each date. */
	@Test
	void backupDeltaListAndRestoreEachDate() throws Exception
	{
		// A fixed seed makes the 300000 bytes the same on every run.
		byte[] a1 = new byte[300000];
		new Random(1).nextBytes(a1);
		byte[] b = "bravo\n".repeat(500).getBytes(), c = "charlie".getBytes();
		Files.write(new File(docs, "a.bin").toPath(), a1);
		Files.write(new File(docs, "b.txt").toPath(), b);
		Files.write(new File(docs, "sub/c.txt").toPath(), c);
		String job1 = backup();
		byte[] stored = server.getStore().fileData("alice", "1001", job1, new File(docs, "b.txt").getPath());
		// The stored copy of b.txt must not contain "bravo" in plain form.
		assertTrue(stored != null && stored[0] != 0x1f && !new String(stored).contains("bravo"), "not stored encrypted");

		byte[] a2 = a1.clone();
		// Only bytes 150000 to 150099 change, each with its low bit flipped, so the delta asserted
		// below stays under 10000 bytes.
		for (int i = 150000; i < 150100; i++)
			a2[i] ^= 1;
		Files.write(new File(docs, "a.bin").toPath(), a2);
		// Waits just over a second before the second backup; the two job names must differ, as
		// checked next.
		Thread.sleep(1100);
		String job2 = backup();
		assertFalse(job1.equals(job2));
		Properties delta = null;
		// The last entry whose name ends in a.bin wins.
		for (Properties p : server.getStore().files("alice", "1001", job2))
			if (p.getProperty("FILE_NAME").endsWith("a.bin"))
				delta = p;
		// the change went as a delta (type D) against the first job's full file
		assertTrue(delta != null && "D".equals(delta.getProperty("TYPE")) && job1.equals(delta.getProperty("P_BJOB"))
			&& Long.parseLong(delta.getProperty("STORED_SIZE")) < 10000, String.valueOf(delta));

		// The listing must name all three files.
		String list = run("", "ListBackupSetFiles", app.getPath(), "Docs", settings.getPath());
		assertTrue(list.contains("a.bin") && list.contains("b.txt") && list.contains("c.txt"), list);

		// Each job restores its own a.bin, a1 first and then a2, while b and c match in both.
		restore(job1, new File(dir, "out1"), a1, b, c);
		restore(job2, new File(dir, "out2"), a2, b, c);
	}

	/** SeedLoad backs the set up into a local folder. */
	@Test
	void seedLoadWritesTheSetToAFolder() throws Exception
	{
		Files.writeString(new File(docs, "b.txt").toPath(), "bravo");
		Files.writeString(new File(docs, "sub/c.txt").toPath(), "charlie");
		File seed = new File(dir, "seed");
		seed.mkdirs();
		// Arguments are the app folder, the set name, the seed folder, the set type and the
		// settings folder; "Y" answers the prompt.
		String out = run("Y\n", "SeedLoad", app.getPath(), "Docs", seed.getPath(), "FILE", settings.getPath());
		List<String> stored = new ArrayList<>();
		try (var w = Files.walk(seed.toPath()))
		{
			w.filter(Files::isRegularFile).forEach(p -> stored.add(p.toString()));
		}
		// The set's folder inside the seed is named by the set id 1001, not by its name.
		assertTrue(new File(seed, "files/1001/info.xml").isFile(), out + stored);
		// At least two stored files under a Current folder, one for each of b.txt and c.txt.
		assertTrue(stored.stream().filter(p -> p.contains(File.separator + "Current" + File.separator)).count() >= 2, out + stored);
	}

	/** A stop request through the set's IPC files (as the scheduler writes it at the window's end) stops the running backup, recorded as the scheduler's stop. */
	@Test
	void aStopRequestStopsTheRunningBackup() throws Exception
	{
		// Sixty files of 1 << 20 = 1048576 random bytes each, with a different seed per file, make
		// the backup run long enough to be stopped partway.
		byte[] data = new byte[1 << 20];
		for (int i = 0; i < 60; i++)
		{
			new Random(i).nextBytes(data);
			Files.write(new File(docs, "f" + i + ".bin").toPath(), data);
		}
		Process p = new ProcessBuilder(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "RunBackupSet",
			app.getPath(), "Docs", "FILE", settings.getPath())).redirectErrorStream(true).redirectOutput(new File(dir, "stop.log")).start();
		p.getOutputStream().write("Y\n".getBytes());
		p.getOutputStream().close();
		File ipc = new File(settings, "ipc/BackupSet/1001");
		// Polls up to 600 times at 100 ms, about a minute, for the running marker, and gives up
		// early if the child has exited.
		for (int i = 0; i < 600 && !new File(ipc, "running").exists() && p.isAlive(); i++)
			Thread.sleep(100);
		assertTrue(new File(ipc, "running").exists(), Files.readString(new File(dir, "stop.log").toPath()));
		Thread.sleep(300);
		// Writes SCHEDULER into the set's stop file, the request the set reads as a stop by the
		// scheduler.
		new com.ixdaria.obc.IpcLock(new File(ipc, "stop")).write("SCHEDULER");
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		String out = Files.readString(new File(dir, "stop.log").toPath());
		assertTrue(ended, out);
		String job = server.getStore().jobs("alice", "1001").getLast();
		// Fewer than 60 files in the last job shows the backup ended before sending them all.
		assertTrue(server.getStore().files("alice", "1001", job).size() < 60, out);
		assertEquals("BS_STOP_BY_SCHEDULER", server.getStore().job("alice", "1001", job).getProperty("end.OTHERS"), out);
	}
}
