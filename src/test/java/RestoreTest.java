import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.EncryptedStream;
import com.ixdaria.obc.FieldLengthParamList;
import com.ixdaria.obc.HttpConnector;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.NewFile;

import stubs.obs.ObsServer;

/** Job C2: Restore brings back, from the backup-server stand-in, a file the engine uploaded. */
class RestoreTest
{
	@TempDir
	File dir;

	private void post(int port, String stub, String others) throws Exception
	{
		FieldLengthParamList p = new FieldLengthParamList();
		p.add("LOGIN_NAME", "alice");
		p.add("PASSWORD", "pw");
		if (others != null)
			p.add("OTHERS", others.getBytes(StandardCharsets.UTF_8));
		new HttpConnector(null, null, 10000).send("127.0.0.1", Integer.toString(port), "/obs/obc/" + stub + ".obc?u=alice", p, null).close();
	}

	@Test
	void restoresAnUploadedFile() throws Exception
	{
		assumeTrue(getClass().getClassLoader().getResource("Restore.class") != null, "Restore is not in the build yet");
		ObsServer server = new ObsServer(new File(dir, "obs"));
		int port = server.start(0);
		try
		{
			post(port, "NewTrial", null);
			post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\"/></ROOT>");
			File app = new File(dir, "app"), settings = new File(dir, "settings"), config = new File(settings, "config");
			app.mkdirs();
			config.mkdirs();
			Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
			// the upload as the engine sends it: the encrypted stream in the blocks of a NewFile request
			byte[] plain = "restore me\n".repeat(2000).getBytes(StandardCharsets.UTF_8);
			CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);
			// the set's key as the client keeps it
			Files.writeString(new File(config, "config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port
				+ "\nID=alice\nPWD=pw\nCRYPTO-1001-KEY=secret\nCRYPTO-1001-FLAGS=" + cs.encodeFlags() + "\n");
			EncryptedStream in = cs.createReader(new ByteArrayInputStream(plain), plain.length);
			ByteArrayOutputStream stored = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b, 0, b.length)) != -1;)
				stored.write(b, 0, n);
			String job = "2026-01-02-03-04-05";
			com.ixdaria.obc.core.bset.rpc.FieldLengthParamList block = new com.ixdaria.obc.core.bset.rpc.FieldLengthParamList("/home/alice/a.txt", job,
				1700000000000L, cs.encodeFlags(), "400", 1, plain.length, "F", -1, "", "", "", "", "", "", "", "", "", plain.length, "", (byte) 2, "", "",
				(byte) 1, 1, 1, plain.length, plain.length, "");
			block.appendChunk(stored.toByteArray(), 0, stored.size());
			NewFile request = new NewFile("alice", "pw", "1001", job, 0, new AppConfig(app.getPath(), settings.getPath()));
			request.addFileBlock(block);
			request.send().close();

			File out = new File(dir, "out");
			List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "Restore",
				"-AppHome=" + app, "-SettingHome=" + settings, "-backupset=Docs", "-from=/home/alice/a.txt", "-to=" + out, "-all"));
			File log = new File(dir, "restore.log");
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
			p.getOutputStream().close();
			boolean ended = p.waitFor(120, TimeUnit.SECONDS);
			if (!ended)
				p.destroyForcibly().waitFor();
			String text = Files.readString(log.toPath());
			assertEquals(0, ended ? p.exitValue() : -1, text);
			File restored = new File(out, "home/alice/a.txt");
			assertArrayEquals(plain, Files.readAllBytes(restored.toPath()), text);
			assertEquals(1700000000000L, restored.lastModified(), text);
		}
		finally
		{
			server.stop();
		}
	}
}
