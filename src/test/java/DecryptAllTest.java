/*
 * Writes files in the engine's stored form, a header and then the encrypted data, under
 * src/1234/Current/x, runs DecryptAll.main, and checks that each file is decrypted beneath
 * out/1234 at its stored path with its last-modified time, that a path with ".." lands outside
 * neither folder, and that a wrong key prints an error without giving out the plain text.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.EncryptedStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecryptAllTest
{
	/** Writes a stored backup file as the engine does: the header, then the encrypted data. */
	private static void store(File f, String fullPath, byte[] plain) throws Exception
	{
		// The same settings encrypt the data below and, through encodeFlags, go into the header,
		// so the header names how the data was encrypted.
		CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);
		BackupFile bf = new BackupFile();
		bf.setType("F");
		bf.setFullPath(fullPath);
		bf.setLastModified("1700000000000");
		bf.setCrypto(cs.encodeFlags());
		bf.setCompleted(true);
		bf.setFile(f);
		// The header is written first; the stream below opens the file in append mode, so the
		// encrypted data follows the header.
		bf.writeHeader(true);
		try (OutputStream out = new FileOutputStream(f, true))
		{
			// Reading this stream yields the encrypted form of plain; the loop copies it in
			// 4096-byte reads until -1.
			EncryptedStream s = cs.createReader(new ByteArrayInputStream(plain), plain.length);
			byte[] b = new byte[4096];
			int n;
			while ((n = s.read(b, 0, b.length)) != -1)
				out.write(b, 0, n);
		}
	}

	/** Job C4: DecryptAll SRC OUT KEY decrypts every numeric file to its stored path, and no further up. */
	@Test
	void decryptsEachStoredFileUnderItsRoot(@TempDir Path tmp) throws Exception
	{
		Path set = Files.createDirectories(tmp.resolve("src/1234/Current/x"));
		// 6 bytes times 3000 gives 18000 bytes, so the copy loop makes several reads.
		byte[] plain = "hello\n".repeat(3000).getBytes("UTF8");
		store(set.resolve("17").toFile(), "/data/a.txt", plain);
		// Resolved naively from out/1234 this path climbs to tmp/evil.txt, so both that file and
		// out/evil.txt must stay absent.
		store(set.resolve("18").toFile(), "../../evil.txt", plain);
		// A file with a non-numeric name that is not a backup file; the run has to pass over it.
		Files.writeString(set.resolve("index.dat"), "not a backup file");
		Path out = tmp.resolve("out");

		DecryptAll.main(new String[] { tmp.resolve("src").toString(), out.toString(), "secret" });

		// The set folder name 1234 is kept and the stored path /data/a.txt is placed beneath it.
		Path a = out.resolve("1234/data/a.txt");
		assertArrayEquals(plain, Files.readAllBytes(a));
		assertEquals(1700000000000L, a.toFile().lastModified());
		assertFalse(Files.exists(tmp.resolve("evil.txt")));
		assertFalse(Files.exists(out.resolve("evil.txt")));
	}

	/** A wrong key: the file is reported as an error and its data is not given out as plain text. */
	@Test
	void aWrongKeyIsRefused(@TempDir Path tmp) throws Exception
	{
		Path set = Files.createDirectories(tmp.resolve("src/1234/Current/x"));
		byte[] plain = "hello\n".repeat(3000).getBytes("UTF8");
		store(set.resolve("17").toFile(), "/data/a.txt", plain);
		// System.out is captured to read DecryptAll's report, and restored in finally even if main
		// throws.
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		java.io.PrintStream old = System.out;
		System.setOut(new java.io.PrintStream(printed, true));
		try
		{
			DecryptAll.main(new String[] { tmp.resolve("src").toString(), tmp.resolve("out").toString(), "not-the-key" });
		}
		finally
		{
			System.setOut(old);
		}
		Path a = tmp.resolve("out/1234/data/a.txt");
		assertTrue(printed.toString().contains("[Error]"), printed.toString());
		// Passes when the output file is missing or holds anything other than the plain text.
		assertFalse(Files.exists(a) && java.util.Arrays.equals(plain, Files.readAllBytes(a)));
	}
}
