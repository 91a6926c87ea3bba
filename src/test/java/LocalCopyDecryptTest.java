import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obc.CryptoSettings;

import stubs.obs.ObsServer;
import static com.ixdaria.obc.ObsAccount.post;

/**
 * Two runs of a local-copy writer into one folder (seed loads; backups of a set with a local copy), then
 * Decrypt -source=FOLDER/files/SETID -from=SOURCE decrypts it byte-identical.
 */
class LocalCopyDecryptTest
{
	@TempDir
	File dir;

	/** Runs a program's main in a new JVM of 384 MB of heap (as the scheduler's children); returns what it printed, or fails when the JVM does not end. */
	private String run(String main, String... args) throws Exception
	{
		// Decrypt keeps its IPC home and logs in ~/.obm and its work folder in the system temp folder: both stay in dir
		new File(dir, "tmp").mkdirs();
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Xmx384m", "-Duser.home=" + new File(dir, "home"),
			"-Djava.io.tmpdir=" + new File(dir, "tmp"), "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(List.of(args));
		File log = new File(dir, main + ".log");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		p.getOutputStream().write("Y\n".getBytes());
		p.getOutputStream().close();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		long afterLastLine = System.currentTimeMillis() - log.lastModified();
		String out = Files.readString(log.toPath());
		assertTrue(ended, main + " did not end:\n" + out);
		assertTrue(afterLastLine < 3000, main + " ended " + afterLastLine + " ms after its last line:\n" + out);
		return out;
	}

	/**
	 * Set 1001 "Docs" of docs/ (an account with delta blocks) with the given attributes and elements; two runs of the program with the given arguments (APP_HOME and
	 * SETTING_HOME as "app" and "settings"; a.bin partly changed, d.txt added, c.txt only made rw------- between them, the second as a run of some
	 * minutes later); then Decrypt of FOLDER/files/1001
	 * must give every current file byte-identical. Returns what the programs printed.
	 */
	private String twoRunsThenDecrypt(String setAttributes, String setElements, File folder, String main, String... args) throws Exception
	{
		ObsServer server = new ObsServer(new File(dir, "obs"));
		int port = server.start(0);
		try
		{
			File docs = new File(dir, "docs"), app = new File(dir, "app"), settings = new File(dir, "settings");
			new File(docs, "sub").mkdirs();
			new File(settings, "temp").mkdirs();
			new File(settings, "config").mkdirs();
			app.mkdirs();
			folder.mkdirs();
			byte[] a = new byte[200000], c = "charlie".getBytes();
			new Random(1).nextBytes(a);
			Files.write(new File(docs, "a.bin").toPath(), a);
			Files.write(new File(docs, "sub/c.txt").toPath(), c);
			post(port, "NewTrial", null);
			// an account with delta blocks: each copy also keeps the files' checksums
			Properties user = server.getStore().user("alice");
			user.setProperty("ENABLED_DELTA_BLOCK", "Y");
			server.getStore().saveUser("alice", user);
			post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\"" + setAttributes
				+ "><SEL-SOURCE>" + docs + "</SEL-SOURCE>" + setElements + "</BACKUP_SET></ROOT>");
			Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
			CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);
			Files.writeString(new File(settings, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port
				+ "\nID=alice\nPWD=pw\nCRYPTO-1001-KEY=secret\nCRYPTO-1001-FLAGS=" + cs.encodeFlags() + "\n");
			String out = run(main, args);
			Arrays.fill(a, 100000, 100100, (byte) 7);
			Files.write(new File(docs, "a.bin").toPath(), a);
			byte[] d = "delta".getBytes();
			Files.write(new File(docs, "sub/d.txt").toPath(), d);
			Files.setPosixFilePermissions(new File(docs, "sub/c.txt").toPath(), PosixFilePermissions.fromString("rw-------"));
			// a later scheduled run finds the downloaded index's lock of the first run no longer active
			new File(settings, "temp/1001/Remote.bdb.lck").setLastModified(System.currentTimeMillis() - 300000);
			out += run(main, args);

			File to = new File(dir, "out");
			out += run("Decrypt", "-AppHome=" + app, "-source=" + new File(folder, "files/1001"), "-from=" + docs, "-to=" + to, "-key=secret", "-all");
			File a2 = new File(to, docs + "/a.bin"), c2 = new File(to, docs + "/sub/c.txt"), d2 = new File(to, docs + "/sub/d.txt");
			assertArrayEquals(a, a2.isFile() ? Files.readAllBytes(a2.toPath()) : null, out);
			assertArrayEquals(c, c2.isFile() ? Files.readAllBytes(c2.toPath()) : null, out);
			assertArrayEquals(d, d2.isFile() ? Files.readAllBytes(d2.toPath()) : null, out);
			return out;
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	void decryptsAFolderOfTheSeedLoad() throws Exception
	{
		File seed = new File(dir, "seed");
		new File(dir, "work/temp").mkdirs();
		String out = twoRunsThenDecrypt(" WORKING_DIR=\"" + new File(dir, "work") + "\"", "", seed, "SeedLoad", dir + "/app", "Docs", seed.getPath(), "FILE", dir + "/settings");
		assertTrue(out.contains("] DECRYPT_STOP_SUCCESS\n"), out);
	}

	/**
	 * A set with a local copy and no working folder, as the new-set wizard makes it: each backup ends its JVM, the second updates the copy
	 * (a permission-only change among its changes) without an error, the partly changed file as a delta.
	 */
	@Test
	void aSecondBackupUpdatesTheLocalCopy() throws Exception
	{
		File copy = new File(dir, "copy");
		String out = twoRunsThenDecrypt("", "<EXTRA_LOCAL_BACKUP ENABLED=\"Y\" BACKUP_TO=\"" + copy + "\"/>", copy, "RunBackupSet", dir + "/app", "Docs", "FILE", dir + "/settings");
		assertEquals(2, out.split("\\] BS_STOP_SUCCESS(_WITH_WARNING)?\n", -1).length - 1, out);
		assertTrue(out.contains("BS_LOCAL_COPY DB_DELTA_GENERATE_SUMMARY"), out);
	}
}
