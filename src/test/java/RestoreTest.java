/*
 * Starts an ObsServer with a trial account and one file set, then backs up a single file encrypted
 * through BackupSetCmd in this JVM. Restore then runs in child JVMs against that server. The
 * settings file holds the set's key next to the encoded CryptoSettings flags, so a test can
 * rewrite only the key to give a wrong one. Restore's prompts get their answers from standard
 * input, which is closed right after writing. One test instead calls RestoreVmCmd.findRestoreFile
 * directly to check how a wildcard item maps disk paths.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.BackupSetCmd;
import com.ixdaria.obc.BackupSetEntry;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.FileBackupOptions;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.RestoreDestination;
import com.ixdaria.obc.RestoreFile2;
import com.ixdaria.obc.RestoreItem;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.RestoreVmCmd;
import com.ixdaria.obc.core.AppConfig;

import stubs.obs.ObsServer;
import com.ixdaria.obc.ObsAccount;

/** Job C2: Restore brings back, from the backup-server stand-in, a file the engine backed up. */
class RestoreTest
{
	@TempDir
	File dir;

	private ObsServer server;
	private int port;
	private File source;
	/**
	 * Twenty-two thousand bytes: the 11-byte line repeated 2000 times.
	 */
	private final byte[] plain = "restore me\n".repeat(2000).getBytes(StandardCharsets.UTF_8);
	/**
	 * Supplies only the flags written to config.sys; the key string is passed on its own there, so
	 * a wrong key can sit beside the right cipher flags.
	 */
	private final CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);

	private void post(String stub, String others) throws Exception
	{
		ObsAccount.post(port, stub, others);
	}

	/** A user with set Docs holding /docs/a.txt, backed up encrypted by the engine (the FILE backup job RunBackupSet runs). */
	@BeforeEach
	void upload() throws Exception
	{
		assumeTrue(getClass().getClassLoader().getResource("Restore.class") != null, "Restore is not in the build yet");
		server = new ObsServer(new File(dir, "obs"));
		port = server.start(0);
		source = new File(dir, "docs/a.txt");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), plain);
		// A fixed modification time that the restore test compares afterwards; setLastModified
		// returns false if the file system refuses it.
		assertTrue(source.setLastModified(1700000000000L));
		new File(dir, "work/temp").mkdirs();
		// The trial account is created first, so the profile with set 1001 and its docs source can
		// be posted to it.
		post("NewTrial", null);
		post("SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" WORKING_DIR=\"" + new File(dir, "work")
			+ "\"><SEL-SOURCE>" + source.getParent() + "</SEL-SOURCE></BACKUP_SET></ROOT>");
		new File(dir, "app").mkdirs();
		Files.writeString(new File(dir, "app/config.ini").toPath(), "app.system.product.name=obm\n");
		// Written with the right key before the backup, so the uploaded data is encrypted with it.
		settings("secret");
		AppConfig config = new AppConfig(new File(dir, "app").getPath(), new File(dir, "settings").getPath());
		// Pulls the profile from the server into the settings, so the set list can find ID 1001 on
		// the next line.
		new ProfileLoader(config, null, false).fetchProfile();
		// Runs the backup of set 1001 in this JVM, so the server holds the file before any test
		// restores it.
		new BackupSetCmd(config, config.getBackupSetList().getBackupSetByID("1001"), "", new BackupSetEvent(), "F").run();
	}

	@AfterEach
	void stop()
	{
		// The server is still null when the assumption skipped setup before creating it.
		if (server != null)
			server.stop();
	}

	/** The client's settings, with the set's key as the client keeps it. */
	private void settings(String key) throws Exception
	{
		File config = new File(dir, "settings/config");
		config.mkdirs();
		// The set's key and flags use the set ID in their names, so they must match set 1001 in
		// the profile.
		Files.writeString(new File(config, "config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port + "\nID=alice\nPWD=pw\nCRYPTO-1001-KEY=" + key
			+ "\nCRYPTO-1001-FLAGS=" + cs.encodeFlags() + "\n");
	}

	/** Runs Restore with no input to answer its prompts; returns its output. */
	private String restore() throws Exception
	{
		return restore("");
	}

	private String restore(String input) throws Exception
	{
		File log = new File(dir, "restore.log");
		// Restore writes under out with the source's absolute path appended, which is why the
		// tests look for new File(dir, "out" + source).
		Process p = new ProcessBuilder(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "Restore",
			"-AppHome=" + new File(dir, "app"), "-SettingHome=" + new File(dir, "settings"), "-backupset=Docs", "-from=" + source,
			"-to=" + new File(dir, "out"), "-all")).redirectErrorStream(true).redirectOutput(log).start();
		// The answers are written and the stream is closed, so Restore sees end of input once they
		// run out.
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		// A hung child is killed before the log is read, and the timeout assertion comes after the
		// read so its message carries whatever Restore printed.
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		String text = Files.readString(log.toPath());
		assertTrue(ended, text);
		assertEquals(0, p.exitValue(), text);
		return text;
	}

	@Test
	void restoresAnUploadedFile() throws Exception
	{
		String text = restore();
		File restored = new File(dir, "out" + source);
		// Null in place of the bytes makes the array assertion fail, with the log, when no file
		// was written.
		assertArrayEquals(plain, restored.isFile() ? Files.readAllBytes(restored.toPath()) : null, text);
		assertEquals(1700000000000L, restored.lastModified(), text);
	}

	/** With a wrong key and nobody to give another one, the restore ends without writing the file. */
	@Test
	void aWrongKeyEndsTheRestore() throws Exception
	{
		settings("not-the-key");
		String text = restore();
		assertFalse(new File(dir, "out" + source).exists(), text);
	}

	/** With a wrong key kept, the answers piped on standard input give the right one. */
	@Test
	void aKeyGivenAtThePromptRestores() throws Exception
	{
		settings("not-the-key");
		// Two answer lines are piped: 1, then the correct key.
		String text = restore("1\nsecret\n");
		File restored = new File(dir, "out" + source);
		assertArrayEquals(plain, restored.isFile() ? Files.readAllBytes(restored.toPath()) : null, text);
	}

	/** A VM restore item whose file name is a wildcard takes each of the VM's disk files, not only the first. */
	@Test
	void aWildcardItemMatchesEveryDiskFile() throws Exception
	{
		AppConfig config = new AppConfig(new File(dir, "app").getPath(), new File(dir, "settings").getPath());
		new ProfileLoader(config, null, false).fetchProfile();
		RestoreVmCmd cmd = new RestoreVmCmd(config, new RestoreSet(config, new BackupSetEntry(config.getBackupSetList().getBackupSetByID("1001"), null)), "",
			new RestoreDestination(new File(dir, "out").getPath()), FileBackupOptions.createWith(false, false, false, false, new Object[0]), new RestoreContext());
		// One item maps every .vhdx under /vms to the same name under /out; disk1 must map to
		// /out/disk1.vhdx and disk2 to /out/disk2.vhdx.
		List<RestoreItem> items = List.of(new RestoreItem("/vms/*.vhdx", "/out/*.vhdx"));
		for (String disk : new String[] { "disk1.vhdx", "disk2.vhdx" })
			assertEquals("/out/" + disk, cmd.findRestoreFile(items, new RestoreFile2("/vms/" + disk)).getRestorePath());
	}

	/** A restore that cannot run ends with a failure status: an option it rejects, or prompts whose piped answers run out. */
	@Test
	void aRestoreThatCannotRunEndsWithAFailure() throws Exception
	{
		String java = System.getProperty("java.home") + "/bin/java", cp = System.getProperty("java.class.path");
		// No setting home and a -date value that is not accepted; the process must end with a
		// nonzero status.
		Process p = new ProcessBuilder(List.of(java, "-cp", cp, "Restore", "-AppHome=" + new File(dir, "app"), "-backupset=Docs", "-date=yesterday"))
			.redirectErrorStream(true).start();
		p.getOutputStream().close();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(p.exitValue() != 0, new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// With no arguments it prompts. The only piped answer names the set, and its output is
		// discarded so it cannot fill a pipe. After input ends it must exit nonzero within 30
		// seconds instead of prompting forever.
		p = new ProcessBuilder(List.of(java, "-cp", cp, "Restore")).directory(new File(dir, "app")).redirectErrorStream(true)
			.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		p.getOutputStream().write("Docs\n".getBytes());
		p.getOutputStream().close();
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		assertTrue(ended && p.exitValue() != 0, "Restore kept prompting after its input ended");
	}
}
