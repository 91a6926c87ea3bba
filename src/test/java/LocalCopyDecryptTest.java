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

import com.ixdaria.obc.CryptoSettings;

import stubs.obs.ObsServer;
import static com.ixdaria.obc.ObsAccount.post;

/** Two seed loads (the local-copy writer) into one folder, then Decrypt -source=FOLDER/files/SETID -from=SOURCE decrypts it byte-identical. */
class LocalCopyDecryptTest
{
	@TempDir
	File dir;


	/** Runs a program's main in a new JVM; returns what it printed. */
	private String run(String main, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(List.of(args));
		File log = new File(dir, main + ".log");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		p.getOutputStream().write("Y\n".getBytes());
		p.getOutputStream().close();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		return Files.readString(log.toPath());
	}

	@Test
	void decryptsAFolderOfTheSeedLoad() throws Exception
	{
		ObsServer server = new ObsServer(new File(dir, "obs"));
		int port = server.start(0);
		try
		{
			File docs = new File(dir, "docs"), work = new File(dir, "work"), app = new File(dir, "app"), settings = new File(dir, "settings"), seed = new File(dir, "seed");
			new File(docs, "sub").mkdirs();
			new File(work, "temp").mkdirs();
			new File(settings, "config").mkdirs();
			app.mkdirs();
			seed.mkdirs();
			byte[] a = new byte[200000], c = "charlie".getBytes();
			new Random(1).nextBytes(a);
			Files.write(new File(docs, "a.bin").toPath(), a);
			Files.write(new File(docs, "sub/c.txt").toPath(), c);
			post(port, "NewTrial", null);
			post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" WORKING_DIR=\"" + work
				+ "\"><SEL-SOURCE>" + docs + "</SEL-SOURCE></BACKUP_SET></ROOT>");
			Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
			CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);
			Files.writeString(new File(settings, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port
				+ "\nID=alice\nPWD=pw\nCRYPTO-1001-KEY=secret\nCRYPTO-1001-FLAGS=" + cs.encodeFlags() + "\n");
			String out = run("SeedLoad", app.getPath(), "Docs", seed.getPath(), "FILE", settings.getPath());
			// a second run into the same folder: a.bin changed, d.txt added, c.txt unchanged
			new Random(2).nextBytes(a);
			Files.write(new File(docs, "a.bin").toPath(), a);
			byte[] d = "delta".getBytes();
			Files.write(new File(docs, "sub/d.txt").toPath(), d);
			out += run("SeedLoad", app.getPath(), "Docs", seed.getPath(), "FILE", settings.getPath());

			File to = new File(dir, "out");
			out += run("Decrypt", "-AppHome=" + app, "-source=" + new File(seed, "files/1001"), "-from=" + docs, "-to=" + to, "-key=secret", "-all");
			File a2 = new File(to, docs + "/a.bin"), c2 = new File(to, docs + "/sub/c.txt"), d2 = new File(to, docs + "/sub/d.txt");
			assertArrayEquals(a, a2.isFile() ? Files.readAllBytes(a2.toPath()) : null, out);
			assertArrayEquals(c, c2.isFile() ? Files.readAllBytes(c2.toPath()) : null, out);
			assertArrayEquals(d, d2.isFile() ? Files.readAllBytes(d2.toPath()) : null, out);
			assertTrue(out.contains("] DECRYPT_STOP_SUCCESS\n"), out);
		}
		finally
		{
			server.stop();
		}
	}
}
