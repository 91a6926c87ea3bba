import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.ProgressChecksumStream;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;

/** Job C3: Decrypt -source=DIR/SETID decrypts a local copy that the engine's local-copy writer made. */
class DecryptTest
{
	@TempDir
	File dir;

	private final byte[] plain = "decrypt me\n".repeat(2000).getBytes(StandardCharsets.UTF_8);

	/** Writes the local copy of set 1001 with the engine's local-copy writer; runs Decrypt on it with the key; returns its output. */
	private String decrypt(String key) throws Exception
	{
		assumeTrue(getClass().getClassLoader().getResource("Decrypt.class") != null, "Decrypt is not in the build yet");
		// the local copy of set 1001: its home is named by the set id, its index lies in files/1001
		File home = new File(dir, "copy/1001");
		home.mkdirs();
		CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);
		ChangeFileInputBackupSet copy = (ChangeFileInputBackupSet) AppConfig.fileStorage.openBackupSet(home.getPath(), "1001", "Docs", "rw", new GeneralEvent());
		BackupFile b = new BackupFile();
		b.setType("F");
		b.setFullPath("/home/alice/b.txt");
		b.setBackupJob("2026-01-02-03-04-05");
		b.setFullBackupJob("2026-01-02-03-04-05");
		b.setInBackupJob("Current");
		b.setLastModified("1700000000000");
		b.setCrypto(cs.encodeFlags());
		b.setOriginalFileSize(plain.length);
		b.setCompleted(true);
		copy.saveBackupFile("Current", b.getFullPath(), b, (ProgressChecksumStream) cs.createReader(new ByteArrayInputStream(plain), plain.length),
			b.getInBackupJob(), b.getType(), "", new TransferEvent("", "", "", "", 0));
		AppConfig.fileStorage.releaseBackupSet(copy);

		File app = new File(dir, "app"), out = new File(dir, "out"), log = new File(dir, "decrypt.log"), tmp = new File(dir, "tmp");
		app.mkdirs();
		tmp.mkdirs();
		Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
		// Decrypt keeps its IPC home and logs in ~/.obm and its work folder in the system temp folder: both stay in dir
		Process p = new ProcessBuilder(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + new File(dir, "home"), "-Djava.io.tmpdir=" + tmp,
			"-cp", System.getProperty("java.class.path"), "Decrypt",
			"-source=" + new File(home, "files/1001"), "-to=" + out, "-key=" + key, "-AppHome=" + app, "-all")).redirectErrorStream(true).redirectOutput(log).start();
		p.getOutputStream().close();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		return Files.readString(log.toPath());
	}

	@Test
	void decryptsALocalCopy() throws Exception
	{
		String text = decrypt("secret");
		File decrypted = new File(dir, "out/home/alice/b.txt");
		assertArrayEquals(plain, decrypted.isFile() ? Files.readAllBytes(decrypted.toPath()) : null, text);
		assertEquals(1700000000000L, decrypted.lastModified(), text);
	}

	/** With a wrong key and nobody to give another one, no decrypted file is written. */
	@Test
	void aWrongKeyIsRefused() throws Exception
	{
		String text = decrypt("not-the-key");
		File decrypted = new File(dir, "out/home/alice/b.txt");
		assertFalse(decrypted.isFile() && Arrays.equals(plain, Files.readAllBytes(decrypted.toPath())), text);
		assertFalse(decrypted.exists(), text);
	}
}
