/*
 * Exercises the stored-file record and the helpers around it through their public methods, mostly
 * by writing something and reading it back. A stored file is built as a header followed by
 * cipher-stream output, then decoded once with the right key and once with a wrong one. Other
 * tests check that a checksum is re-typed from the files next to it, how restore files are ordered
 * by time, round trips of link references, the set validator's removal rule, and a backup task
 * whose primary task cannot be made.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A stored backup file: a 1536-byte header, then the data as the cipher stream gives it. */
class BackupFileTest
{
	/**
	 * Drains the input in 4096-byte reads until read returns -1. A decoding failure inside the
	 * stream comes out as this method's exception, and the wrong-key check depends on that.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception
	{
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b, 0, b.length)) != -1)
			out.write(b, 0, n);
	}

	/**
	 * writeHeader(true) runs first, and the assertion fixes the header at exactly 1536 bytes. The
	 * cipher output is appended after it, so every reader below skips those 1536 bytes before
	 * decoding.
	 */
	@Test
	void headerAndDataOfAStoredFileReadBackAndAWrongKeyIsRefused(@TempDir Path dir) throws Exception
	{
		// Makes 5000 × 5 + 3 = 25003 bytes of repetitive text, enough to need several 4096-byte
		// reads.
		byte[] plain = ("line\n".repeat(5000) + "end").getBytes("UTF8");
		CryptoSettings cs = new CryptoSettings("secret", "AES", "CBC", "PKCS5Padding", 256);
		File stored = dir.resolve("123456").toFile();
		BackupFile bf = new BackupFile();
		bf.setType("F");
		bf.setFullPath("/data/a.txt");
		bf.setLastModified("1700000000000");
		// The flags string kept in the header is what later lets a reader rebuild these settings
		// from a key alone.
		bf.setCrypto(cs.encodeFlags());
		bf.setCompleted(true);
		bf.setFile(stored);
		bf.writeHeader(true);
		assertEquals(1536, stored.length());
		// Opened in append mode so the header just written stays in front of the data.
		try (OutputStream out = new FileOutputStream(stored, true))
		{
			// The reader pulls plaintext and yields the bytes to store. Its length argument is the
			// plain length, 25003 here.
			EncryptedStream s = cs.createReader(new ByteArrayInputStream(plain), plain.length);
			byte[] b = new byte[4096];
			int n;
			while ((n = s.read(b, 0, b.length)) != -1)
				out.write(b, 0, n);
		}

		// Loading the record from the file parses its header. The same path, type and time must
		// come back.
		BackupFile loaded = new BackupFile(stored, null);
		assertEquals("/data/a.txt", loaded.getFullPath());
		assertEquals("F", loaded.getType());
		assertEquals("1700000000000", loaded.getLastModified());

		// Settings are rebuilt from the key and the decoded header flags, as a restore would build
		// them, without reusing cs.
		CryptoSettings right = new CryptoSettings();
		right.setKey("secret");
		right.decodeFlags(loaded.getCrypto());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new FileInputStream(stored))
		{
			in.skip(1536);
			copy(right.wrapInputStream(in), out);
		}
		assertArrayEquals(plain, out.toByteArray());

		CryptoSettings wrong = new CryptoSettings();
		wrong.setKey("other");
		wrong.decodeFlags(loaded.getCrypto());
		try (InputStream in = new FileInputStream(stored))
		{
			in.skip(1536);
			// Any exception type passes this check, whether it comes from wrapping the stream or
			// from the first reads.
			assertThrows(Exception.class, () -> copy(wrong.wrapInputStream(in), new ByteArrayOutputStream()));
		}
		// The failed decode leaves the stored file where it was.
		assertTrue(Files.exists(stored.toPath()));
	}

	/** A checksum re-typed from its name is a delta checksum when its delta lies beside it; a copy keeps the deleted mark. */
	@Test
	void aChecksumBesideItsDeltaIsTypedCdAndACopyStaysDeleted(@TempDir Path dir) throws Exception
	{
		File chk = dir.resolve("123.J1.chk").toFile();
		// An empty file with the .del ending next to the checksum file is what changes the loaded
		// type from T to CD.
		Files.createFile(dir.resolve("123.J1.del"));
		BackupFile bf = new BackupFile();
		bf.setType("T");
		bf.setOriginalType("T");
		bf.setCheckSum(5);
		bf.setFullPath("/data/a.txt");
		bf.setCompleted(true);
		bf.setFile(chk);
		bf.writeHeader(true);
		assertEquals("CD", new BackupFile(chk, null).getType());

		bf.setLogicallyDeleted(true);
		// The clone must carry the logically-deleted mark, which was set after the header was
		// written.
		assertTrue(((BackupFile) bf.clone()).isLogicallyDeleted());
	}

	@Test
	void restoreFilesOfTheSameTimeOrNoneCompareConsistently()
	{
		RestoreFile a = new RestoreFile(), b = new RestoreFile();
		a.setLastModified("1700000000000");
		b.setLastModified("1700000000000");
		// Equal times must compare as 0. Against null, the two argument orders must give opposite
		// signs and never 0, so a sort that meets nulls stays consistent.
		java.util.Comparator c = RestoreSettings.lastModifiedOrder;
		assertEquals(0, c.compare(a, b));
		// If compare(a, null) is 1, then compare(null, a) must be -1.
		assertEquals(-Integer.signum(c.compare(null, a)), Integer.signum(c.compare(a, null)));
		assertNotEquals(0, c.compare(a, null));
	}

	@Test
	void linkReferencesParseAndRejectMalformedText()
	{
		// The path contains '|', and it must come back unchanged after toReference and parse.
		LinkTarget t = new LinkTarget("Current", "2026-01-01-00-00-00", "/a|b/c.txt", "F", false);
		LinkTarget back = LinkTarget.parse(t.toReference());
		assertEquals("/a|b/c.txt", back.getFullPath());
		assertEquals("2026-01-01-00-00-00", back.getBackupJob());
		java.util.ArrayList two = new java.util.ArrayList();
		two.add(t);
		two.add(new LinkTarget("Current", "J2", "/x", "LD", false));
		// Two targets formatted into one list string must parse back as exactly two entries.
		assertEquals(2, LinkList.parse(LinkList.format(two)).size());
		// Text with no separators fails validation with IllegalArgumentException. encode refuses a
		// '|' in a path with its own exception type.
		assertThrows(IllegalArgumentException.class, () -> LinkTarget.validate("no separators"));
		assertThrows(BfsPathException.class, () -> LinkTarget.encode("a|b"));
	}

	@Test
	void removeAfterNextLeavesTheNextPathsEntryInTheSource()
	{
		java.util.ArrayList src = new java.util.ArrayList();
		for (String p : new String[] { "/data/a", "/data/b" })
		{
			BackupFile d = new BackupFile();
			d.setFullPath(p);
			src.add(d);
		}
		FileBSetValidator v = new FileBSetValidator("s", "o", "", false, null, null, src.iterator(), "");
		assertEquals("/data/a", v.next().getFullPath());
		// After next(), remove throws IllegalStateException, and the source list still holds both
		// entries.
		assertThrows(IllegalStateException.class, v::remove);
		assertEquals(2, src.size());
	}

	@Test
	void aBackupTaskWhoseTaskCannotBeMadeFailsItsRun()
	{
		// An anonymous subclass makes createPrimaryTask throw IOException. run must then end with
		// a RuntimeException instead of returning normally.
		AbstractBackupTask task = new AbstractBackupTask(null, null, "", "", "", null)
		{
			protected PrimaryTask createPrimaryTask(com.ixdaria.obc.core.AppConfig c, BackupSet p, String s, String u, com.ixdaria.afc.event.BackupSetEvent e) throws java.io.IOException
			{
				throw new java.io.IOException("no library");
			}
		};
		assertThrows(RuntimeException.class, task::run);
	}
}
