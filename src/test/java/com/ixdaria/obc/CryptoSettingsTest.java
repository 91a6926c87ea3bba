/*
 * Checks the cipher and compression settings end to end. Plaintext becomes stored bytes through
 * the reader from createReader, and is decoded by settings rebuilt only from the encoded flags and
 * a key. The SHA-512 and SHA-384 digest classes are compared with the JDK's MessageDigest. Further
 * tests cover data with no cipher, random reads into a stored file that has a header in front, and
 * the default crypto of a set whose key type is PWD.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.Test;

class CryptoSettingsTest
{
	/**
	 * Produces repeatable bytes from seed 7, with every third byte set to 'a', so the data is
	 * compressible without being uniform.
	 */
	private static byte[] data(int n)
	{
		byte[] b = new byte[n];
		new Random(7).nextBytes(b);
		for (int i = 0; i < n; i += 3)
			b[i] = 'a';
		return b;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1000];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/**
	 * Reads in 777-byte pieces, which is not a multiple of the 8- or 16-byte cipher blocks. At the
	 * end, progress must be 100 and getCompressedBytes must equal the plain length.
	 */
	private static byte[] encode(CryptoSettings cs, byte[] plain) throws Exception
	{
		EncryptedStream s = cs.createReader(new ByteArrayInputStream(plain), plain.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[777];
		int n;
		while ((n = s.read(buf, 0, buf.length)) != -1)
			out.write(buf, 0, n);
		assertEquals(100, s.percentComplete());
		assertEquals(plain.length, s.getCompressedBytes());
		return out.toByteArray();
	}

	/** What is stored is decoded with settings rebuilt from the stored flags and the user's key. */
	private static byte[] decode(String flags, String key, byte[] stored) throws Exception
	{
		CryptoSettings cs = new CryptoSettings();
		cs.setKey(key);
		cs.decodeFlags(flags);
		return readAll(cs.wrapInputStream(new ByteArrayInputStream(stored)));
	}

	@Test
	void digestsMatchTheStandard() throws Exception
	{
		byte[] in = data(300);
		byte[] out = new byte[64];
		Sha512Digest sha = new Sha512Digest();
		sha.update(in, 0, in.length);
		sha.digestTo(out, 0);
		// Each custom digest must match the JDK's for the same 300 bytes. digestTo writes 64 bytes
		// for SHA-512 and 48 for SHA-384, starting at the given offset.
		assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(in), out);
		byte[] out384 = new byte[48];
		Sha384Digest sha384 = new Sha384Digest();
		sha384.update(in, 0, in.length);
		sha384.digestTo(out384, 0);
		assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(in), out384);
	}

	@Test
	void everyCipherRoundTripsAndRefusesAWrongKey() throws Exception
	{
		// Five algorithm, mode and key-length triples, each tried in the normal and the alternate
		// form, make ten round trips in all.
		String[][] kinds = { { "AES", "CBC", "256" }, { "Twofish", "ECB", "128" }, { "Blowfish", "CBC", "512" },
				{ "DESede", "CBC", "256" }, { "IDEA", "ECB", "128" } };
		byte[] plain = data(100000);
		for (String[] k : kinds)
		{
			for (boolean alternate : new boolean[] { false, true })
			{
				CryptoSettings cs = new CryptoSettings("secret", k[0], k[1], "PKCS7Padding", Integer.parseInt(k[2]), alternate);
				byte[] stored = encode(cs, plain);
				// ISO-8859-1 maps each byte to one char, so contains finds any four raw 'a' bytes
				// in a row.
				assertFalse(new String(stored, "ISO-8859-1").contains("aaaa"), k[0] + " left data readable");
				String flags = cs.encodeFlags();
				assertArrayEquals(plain, decode(flags, "secret", stored), k[0] + " " + k[1] + " alt=" + alternate);
				// The wrong key differs only in case. Decoding must throw IOException rather than
				// return wrong bytes.
				assertThrows(IOException.class, () -> decode(flags, "Secret", stored), k[0] + " took a wrong key");
			}
		}
	}

	@Test
	void withoutCipherTheDataIsOnlyCompressed() throws Exception
	{
		byte[] plain = data(5000);
		// With an empty key and algorithm, the stored bytes are read back both by a bare
		// DecodingInputStream and by settings rebuilt from the flags.
		CryptoSettings cs = new CryptoSettings("", "", "ECB", "PKCS7Padding");
		byte[] stored = encode(cs, plain);
		assertArrayEquals(plain, readAll(new DecodingInputStream(new ByteArrayInputStream(stored))));
		assertArrayEquals(plain, decode(cs.encodeFlags(), "", stored));
	}

	@Test
	void theAlternateFormIsReadAtAnyOffsetAfterTheHeader(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception
	{
		// 300,000 bytes, so offset 200,000 lies well inside the data.
		byte[] plain = data(300000);
		CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS7Padding", 256, true);
		byte[] stored = encode(cs, plain);
		java.io.File f = new java.io.File(dir, "1");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f))
		{
			// 1536 zero bytes go in front, matching the header offset that EncryptedFile is given.
			out.write(new byte[1536]);
			out.write(stored);
		}
		CryptoSettings restore = new CryptoSettings();
		restore.setKey("secret");
		restore.decodeFlags(cs.encodeFlags());
		EncryptedFile ef = new EncryptedFile(f.getPath(), 1536, restore);
		assertEquals(plain.length, ef.getDataLength());
		byte[] part = new byte[100];
		// n may be less than 100, so only the n bytes returned are compared with plain[200000,
		// 200000 + n).
		int n = ef.read(200000, part, 0, 100);
		assertArrayEquals(Arrays.copyOfRange(plain, 200000, 200000 + n), Arrays.copyOf(part, n));
		assertArrayEquals(plain, readAll(new EncryptedInputStream(ef, ef.getDataLength())));

		// The same settings with a key differing only in case, opened again, must make a read at
		// offset 70,000 throw IOException.
		restore.setKey("Secret");
		EncryptedFile wrong = new EncryptedFile(f.getPath(), 1536, restore);
		assertThrows(IOException.class, () -> wrong.read(70000, part, 0, 100));
		wrong.close();
	}

	@Test
	void theDefaultCipherOfThePasswordKeyHidesRepeatedBlocks(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception
	{
		new java.io.File(dir, "config").mkdirs();
		java.nio.file.Files.writeString(new java.io.File(dir, "config/config.sys").toPath(), "ID=alice\nPWD=pw\nPROTOCOL=http\nHOST=127.0.0.1:22001\n");
		BackupSet set = new BackupSet(new com.ixdaria.obc.core.AppConfig(dir.getPath(), dir.getPath()));
		set.getEncryption().setKeyType("PWD");
		CryptoSettings cs = set.createDefaultCrypto();
		// With compression set to empty, the 64 zero bytes make four equal 16-byte blocks. The
		// check below fails if the first two stored blocks are alike.
		cs.setCompression("");
		byte[] plain = new byte[64];
		byte[] stored = encode(cs, plain);
		assertFalse(Arrays.equals(Arrays.copyOf(stored, 16), Arrays.copyOfRange(stored, 16, 32)), "equal blocks stored alike");
		assertArrayEquals(plain, decode(cs.encodeFlags(), cs.getKey(), stored));
	}
}
