/*
 * Builds one BAK file of chunks with a matching SQLite index, lists its entries with
 * getBackupEntry, and reads them through a CloudSource. The first test reads a plain, a GZIP and
 * an AES-encrypted chunk, with a key provider that offers a wrong key first and records every key
 * tried. The second test shows the source refusing a range past the file's end and a read that
 * goes backward. The third test shows that a chunk past the end of a shortened BAK file fails with
 * a seek error within 20 s.
 */
package com.ixdaria.obx.core.restore.file.cdc.source;

import com.ixdaria.afc.bfs.BakEntry;
import com.ixdaria.afc.bfs.BakFileInfo;
import com.ixdaria.afc.bfs.BfsFile;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudStorage;
import com.ixdaria.obx.core.restore.file.KeySource;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;
import com.ixdaria.obx.core.restore.file.cdc.CacheFileTracker;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** A BAK file's entries, listed from the index, read back through a cloud source's chunk window. */
public class BakChunkSourceTest
{
	/**
	 * Kept as a string for the index rows and parsed to a long wherever a BAK path is built.
	 */
	private static final String JOB = "20260101000000";

	/**
	 * Each key handed out by the provider, in order.
	 */
	private final List<String> keysTried = new ArrayList<String>();

	@Test
	void readsPlainCompressedAndEncryptedChunksRetryingTheKey(@TempDir File dir) throws Exception
	{
		byte[] plain = "plain chunk|".getBytes(StandardCharsets.UTF_8);
		byte[] text = "compressible ".repeat(40).getBytes(StandardCharsets.UTF_8);
		byte[] secret = "secret chunk".getBytes(StandardCharsets.UTF_8);
		// The crypto codes given below are 0, 2 and 1 for plain, GZIP and encrypted data, and the
		// original lengths are the uncompressed, unencrypted sizes.
		byte[][] stored = { plain, gzip(text), encrypt(secret, "right") };
		CloudStorage cloud = makeBackup(dir, stored, new int[] { plain.length, text.length, secret.length }, new int[] { 0, 2, 1 }, 0);

		BfsFile bak = cloud.getBackupEntry("Current", "/data/f.bin", JOB, 1, true, 3, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AbstractSource src = source(cloud);
		DataBuffer buf = new DataBuffer();
		while (bak.hasNext())
		{
			BakEntry e = bak.nextEntry();
			buf.reset(e.getChunkSize(), e.getFileSize());
			// Each call must fill exactly the buffer's length, the entry's chunk size.
			assertEquals(buf.getLength(), src.extractChunkData(e, keys(), buf));
			out.write(buf.getData(), buf.getStart(), buf.getLength());
		}
		src.close();
		assertEquals("plain chunk|" + "compressible ".repeat(40) + "secret chunk", out.toString(StandardCharsets.UTF_8));
		// the encrypted chunk failed with the first key and was read with the one offered next
		assertEquals(List.of("wrong", "wrong", "wrong", "right"), keysTried);
		cloud.close();
	}

	@Test
	void refusesTruncatedDataAndBackwardReads(@TempDir File dir) throws Exception
	{
		byte[] a = "0123456789".getBytes(StandardCharsets.UTF_8);
		// the index says the BAK file holds 4 more bytes than were written
		CloudStorage cloud = makeBackup(dir, new byte[][] { a, a }, new int[] { 10, 14 }, new int[] { 0, 0 }, 4);
		List<BakEntry> entries = cloud.getBackupEntry("Current", "/data/f.bin", JOB, 1, true, 3, false).getEntries();
		AbstractSource src = source(cloud);
		DataBuffer buf = new DataBuffer();
		buf.reset(14, 14);
		Exception e = assertThrows(Exception.class, () -> src.extractChunkData(entries.get(1), keys(), buf));
		assertTrue(e.getMessage().startsWith("Un-expected data block range"), e.getMessage());
		buf.reset(10, 10);
		// The second failure comes from asking for entry 0 at offset 0 after entry 1, because the
		// source does not read backward.
		e = assertThrows(Exception.class, () -> src.extractChunkData(entries.get(0), keys(), buf));
		assertTrue(e.getMessage().startsWith("Un-expected data block start"), e.getMessage());
		src.close();
		cloud.close();
	}

	@Test
	void aChunkPastTheEndOfAShortBakFileFailsInsteadOfHanging(@TempDir File dir) throws Exception
	{
		byte[] a = "0123456789".getBytes(StandardCharsets.UTF_8);
		CloudStorage cloud = makeBackup(dir, new byte[][] { a, a }, new int[] { 10, 10 }, new int[] { 0, 0 }, 0);
		List<BakEntry> entries = cloud.getBackupEntry("Current", "/data/f.bin", JOB, 1, true, 3, false).getEntries();
		// the BAK file on the destination ends before the second chunk starts
		Files.write(new File(dir, "dest/" + CloudStorage.getBakFilePath(Long.parseLong(JOB), 1, 0)).toPath(), "01234".getBytes(StandardCharsets.UTF_8));
		AbstractSource src = source(cloud);
		DataBuffer buf = new DataBuffer();
		buf.reset(10, 10);
		// The preemptive timeout turns a hang into a test failure after 20 s.
		Exception e = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(Exception.class, () -> src.extractChunkData(entries.get(1), keys(), buf)));
		assertTrue(e.getMessage().startsWith("Fail to seek target position"), e.getMessage());
		src.close();
		cloud.close();
	}

	/** A set with one local destination whose block (JOB, 1, 0) stores the chunks one after another. */
	private static CloudStorage makeBackup(File dir, byte[][] stored, int[] originalLength, int[] crypto, int extraLength) throws Exception
	{
		File dest = new File(dir, "dest");
		File bakFile = new File(dest, CloudStorage.getBakFilePath(Long.parseLong(JOB), 1, 0));
		bakFile.getParentFile().mkdirs();
		ByteArrayOutputStream bak = new ByteArrayOutputStream();
		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE blockFile (id INTEGER, backup_by_job INTEGER, block_seq INTEGER, chunk_no INTEGER, block_encrypt INTEGER, shared_block INTEGER, dest_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, block_id INTEGER, offset INTEGER, length INTEGER, original_length INTEGER, crypto INTEGER)");
			st.execute("INSERT INTO blockFile VALUES (1, " + JOB + ", 1, 0, 0, 0, 7)");
			for (int i = 0; i < stored.length; i++)
			{
				// Only the last chunk's indexed length gets the extra bytes; for example, with
				// chunks of 10 and 10 and an extra 4, they are indexed as 10 and 14.
				int length = stored[i].length + (i == stored.length - 1 ? extraLength : 0);
				// Each chunk's offset is the number of BAK bytes written so far: 0, then 10, and
				// so on.
				st.execute("INSERT INTO chunk VALUES (" + (10 + i) + ", 1, " + bak.size() + ", " + length + ", " + originalLength[i] + ", " + crypto[i] + ")");
				bak.write(stored[i]);
			}
		}
		Files.write(bakFile.toPath(), bak.toByteArray());
		BackupSet set = new BackupSet();
		set.setID("s1");
		LocalDestination local = new LocalDestination();
		local.setID("7");
		local.setTopDir(dest.getPath());
		set.getDestinationList().add(local);
		return new CloudStorage("idx1", set, index);
	}

	/** The cloud source of a file whose data is the set's BAK file, read through the file tracker. */
	private static AbstractSource source(CloudStorage cloud)
	{
		// Every callback is a no-op or returns false, so the source runs with no debug output or
		// progress.
		RestoreContext ctx = new RestoreContext()
		{
			public boolean isDebugOn() { return false; }
			public boolean active() { return false; }
			public void addBytes(long bytes) { }
			public void logDebug(String msg) { }
			public void logInfo(String msg) { }
			public void logWarning(String msg, String path) { }
			public void logError(Throwable t) { }
		};
		RestoreFile file = new RestoreFile();
		file.setFullPath("/data/f.bin");
		file.setDataLocation("7", CloudStorage.getBakFilePath(Long.parseLong(JOB), 1, 0), 0, 1, true, 3, "");
		return new CloudSource(ctx, cloud, new BakFileInfo(file), new CacheFileTracker(2, false));
	}

	/** Offers "wrong" first and, after a failure with it, "right". */
	private KeySourceProvider keys()
	{
		return new KeySourceProvider()
		{
			public KeySource getKeySource()
			{
				return tried(new KeySource("k1", "wrong"));
			}

			public String getRetryPath(Throwable error, KeySource t)
			{
				// A retry path is returned only while the last key tried was "wrong". With three
				// chunks this gives "wrong" three times, one per read, then "right" once for the
				// encrypted chunk. A failure with "right" ends with null.
				return keysTried.get(keysTried.size() - 1).equals("wrong") ? "k2" : null;
			}

			public KeySource switchKeySource(String path, KeySource current)
			{
				return tried(new KeySource(path, "right"));
			}
		};
	}

	private KeySource tried(KeySource k)
	{
		keysTried.add(k.getKey());
		return k;
	}

	private static byte[] gzip(byte[] b) throws Exception
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(o))
		{
			z.write(b);
		}
		return o.toByteArray();
	}

	private static byte[] encrypt(byte[] b, String key) throws Exception
	{
		// The 16-byte IV is written before the ciphertext, and the AES key is the SHA-256 digest
		// of the key string, 32 bytes. Reading back "secret chunk" with "right" shows the source
		// accepts this layout.
		byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(iv);
		o.write(c.doFinal(b));
		return o.toByteArray();
	}
}
