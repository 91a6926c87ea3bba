package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obs.ObsServer;

/** Two backups of a set with a local copy (no working folder, as the new-set wizard makes it), one right after the other (RunBackupSet), each ending its JVM; then Decrypt of the local copy gives every current file byte-identical. */
class LocalCopyPairTest
{
	@TempDir
	File dir;

	/** Runs a program's main in a new JVM; returns what it printed, or fails when the JVM does not end. */
	private String run(String main, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(List.of(args));
		File log = new File(dir, main + ".log");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		p.getOutputStream().write("Y\n".getBytes());
		p.getOutputStream().close();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		String out = Files.readString(log.toPath());
		assertTrue(ended, main + " did not end:\n" + out);
		return out;
	}

	@Test
	void aSecondBackupUpdatesTheLocalCopy() throws Exception
	{
		ObsServer server = new ObsServer(new File(dir, "obs"));
		int port = server.start(0);
		try
		{
			File docs = new File(dir, "docs"), app = new File(dir, "app"), settings = new File(dir, "settings"), copy = new File(dir, "copy");
			new File(docs, "sub").mkdirs();
			new File(settings, "temp").mkdirs();
			new File(settings, "config").mkdirs();
			app.mkdirs();
			copy.mkdirs();
			byte[] a = new byte[200000], c = "charlie".getBytes();
			new Random(1).nextBytes(a);
			Files.write(new File(docs, "a.bin").toPath(), a);
			Files.write(new File(docs, "sub/c.txt").toPath(), c);
			ObsAccount.post(port, "NewTrial", null);
			ObsAccount.post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\"><SEL-SOURCE>" + docs + "</SEL-SOURCE><EXTRA_LOCAL_BACKUP ENABLED=\"Y\" BACKUP_TO=\"" + copy + "\"/></BACKUP_SET></ROOT>");
			Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
			CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);
			Files.writeString(new File(settings, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port
				+ "\nID=alice\nPWD=pw\nCRYPTO-1001-KEY=secret\nCRYPTO-1001-FLAGS=" + cs.encodeFlags() + "\n");
			String out = run("RunBackupSet", app.getPath(), "Docs", "FILE", settings.getPath());
			// the second run: a.bin changed, d.txt added, c.txt unchanged
			new Random(2).nextBytes(a);
			Files.write(new File(docs, "a.bin").toPath(), a);
			byte[] d = "delta".getBytes();
			Files.write(new File(docs, "sub/d.txt").toPath(), d);
			out += run("RunBackupSet", app.getPath(), "Docs", "FILE", settings.getPath());

			File to = new File(dir, "out");
			out += run("Decrypt", "-AppHome=" + app, "-source=" + new File(copy, "files/1001"), "-from=" + docs, "-to=" + to, "-key=secret", "-all");
			File a2 = new File(to, docs + "/a.bin"), c2 = new File(to, docs + "/sub/c.txt"), d2 = new File(to, docs + "/sub/d.txt");
			assertArrayEquals(a, a2.isFile() ? Files.readAllBytes(a2.toPath()) : null, out);
			assertArrayEquals(c, c2.isFile() ? Files.readAllBytes(c2.toPath()) : null, out);
			assertArrayEquals(d, d2.isFile() ? Files.readAllBytes(d2.toPath()) : null, out);
		}
		finally
		{
			server.stop();
		}
	}
}
