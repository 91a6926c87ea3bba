/*
 * Restores two files whose deduplicated chunks span two blocks through LocalRestoreFileSetV2.
 * restore() writes the BAK files and a SQLite index, builds a session whose log callback fills the
 * log list, and hands both files to the file set. It then polls the given condition for up to 20 s
 * before destroying the set. The tests check byte-identical output and the restored size, failure
 * with no output when block 2 is missing, one error per block when an output cannot be opened, and
 * the cache's space accounting when two BAK files alternate.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obc.BackupFileSystem;
import com.ixdaria.afc.bfs.cloud.CloudStorage;
import com.ixdaria.afc.db.tmp.TemporaryStore;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreFileSetTask;
import com.ixdaria.obx.core.restore.file.RestoreJob;
import com.ixdaria.obx.core.restore.file.cdc.cache.BakFileInfo;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheEntry;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheHandle;
import com.ixdaria.obx.core.restore.file.cdc.cache.CacheManager;
import com.ixdaria.obx.core.restore.file.cdc.cache.EvictionPolicy;
import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** A CDC file set (chunks deduplicated over two blocks) restored into another folder by the local file set. */
public class LocalRestoreFileSetTest
{
	/**
	 * The backup job number is used both in the index rows and in the BAK file paths.
	 */
	private static final long JOB = 20260101000000L;
	private static final byte[] ALPHA = "alpha|".getBytes(StandardCharsets.UTF_8);
	/**
	 * BETA is 150 bytes of repeated text, stored GZIP-compressed as chunk 11.
	 */
	private static final byte[] BETA = "beta ".repeat(30).getBytes(StandardCharsets.UTF_8);
	private static final byte[] GAMMA = "gamma|".getBytes(StandardCharsets.UTF_8);

	/**
	 * Messages from the session's log callback; that callback synchronizes on the logger before
	 * adding.
	 */
	private final List<String> log = new ArrayList<String>();
	/**
	 * Set by restore() so a test can read the session's progress afterwards.
	 */
	private FileRestoreSession session;

	@Test
	void filesSharingChunksOverTwoBlocksAreRestoredByteIdentical(@TempDir File dir) throws Exception
	{
		// a is ALPHA 6 + GAMMA 6 + 8 zeros + BETA 150 + ALPHA 6 = 176 bytes, following chunks 10,
		// 20, 12, 11, 10. b is GAMMA 6 + BETA 150 = 156 bytes, from chunks 20 and 11.
		byte[] a = concat(ALPHA, GAMMA, new byte[8], BETA, ALPHA);
		byte[] b = concat(GAMMA, BETA);
		File fa = new File(dir, "out/a.txt"), fb = new File(dir, "out/b.txt");
		restore(dir, false, () -> same(fa, a) && same(fb, b));
		assertArrayEquals(a, Files.readAllBytes(fa.toPath()), log.toString());
		assertArrayEquals(b, Files.readAllBytes(fb.toPath()), log.toString());
		// The restored size is 176 + 156 = 332 bytes.
		assertEquals(a.length + b.length, session.progress.getRestoredSize());
		assertTrue(log.isEmpty(), log.toString());
	}

	@Test
	void aFileWhoseBlockIsMissingFailsAndLeavesNoOutput(@TempDir File dir) throws Exception
	{
		// With block 2 gone, the wait ends once two messages are logged, one for each file.
		restore(dir, true, () -> log.size() >= 2);
		// both files need block 2, whose BAK file is gone
		assertEquals(2, log.size(), log.toString());
		assertTrue(log.get(0).startsWith("[error]"), log.toString());
		assertFalse(new File(dir, "out/a.txt").exists());
		assertFalse(new File(dir, "out/b.txt").exists());
	}

	@Test
	void aFileWhoseOutputCannotBeOpenedIsReportedOncePerBlock(@TempDir File dir) throws Exception
	{
		// Creating out/b.txt/x makes b.txt a directory, so b.txt's output cannot be opened as a
		// file.
		assertTrue(new File(dir, "out/b.txt/x").mkdirs());
		// The wait also requires an idle task pool, so no late error arrives after the count.
		restore(dir, false, () -> log.size() >= 2 && RestoreTaskPool.isIdle());
		// b.txt needs blocks 2 and 1: one error each
		assertEquals(2, log.size(), log.toString());
	}

	/** Two BAK files take turns in a cache with room for one: each eviction frees only what is cached now. */
	@Test
	void aBakFileCachedAgainIsEvictedByWhatItHoldsNow(@TempDir File dir) throws Exception
	{
		// Holds the usage last passed to canAllocate, so the loop can check it after each commit.
		long[] used = new long[1];
		CacheManager cache = new CacheManager(dir, 4, new EvictionPolicy()
		{
			public boolean isEnabled() { return true; }
			// The policy reports over the limit as soon as any space is used, so the one-slot
			// cache must evict before taking the next entry.
			public boolean isOverLimit(File d, long u) { return u > 0; }
			public boolean canAllocate(File d, long u, boolean persist) { used[0] = u; return true; }
		})
		{
			protected boolean canCache(BackupFileSystem bfs) { return true; }
		};
		// Each pass acquires the BAK file the previous pass did not, so every file is evicted and
		// cached again.
		for (String bak : new String[] { "a.bak", "b.bak", "a.bak", "b.bak" })
		{
			CacheHandle h = cache.acquire(bak, 5, false);
			CacheEntry e = h.openEntry(new BakFileInfo(bak, 1));
			e.markCached();
			DataBuffer data = new DataBuffer();
			data.reset(5, 5);
			data.markFilled();
			h.applyChanges(e.getChanges(data), 5);
			h.commit();
			// Each entry holds 5 bytes, so the usage seen at allocation returns to 0 only if the
			// eviction freed exactly the 5 bytes then cached.
			assertEquals(0, used[0], bak);
		}
		cache.close();
	}

	/** Backs up a.txt and b.txt into two blocks, restores both to dir/out and waits until done holds. */
	private void restore(File dir, boolean dropBlock2, BooleanSupplier done) throws Exception
	{
		byte[] betaGz = gzip(BETA);
		File dest = new File(dir, "dest");
		// Block 1 holds ALPHA at offset 0, then the GZIP form of BETA at offset 6.
		write(new File(dest, CloudStorage.getBakFilePath(JOB, 1, 0)), ALPHA, betaGz);
		if (!dropBlock2)
			write(new File(dest, CloudStorage.getBakFilePath(JOB, 2, 0)), GAMMA);
		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE blockFile (id INTEGER, backup_by_job INTEGER, block_seq INTEGER, chunk_no INTEGER, block_encrypt INTEGER, shared_block INTEGER, dest_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, block_id INTEGER, offset INTEGER, length INTEGER, original_length INTEGER, crypto INTEGER)");
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			st.execute("INSERT INTO blockFile VALUES (1, " + JOB + ", 1, 0, 0, 0, 7), (2, " + JOB + ", 2, 0, 0, 0, 7)");
			// chunk 11 is GZIP data; chunk 12 stores nothing: 8 zero bytes
			st.execute("INSERT INTO chunk VALUES (10, 1, 0, " + ALPHA.length + ", " + ALPHA.length + ", 0), (11, 1, " + ALPHA.length + ", " + betaGz.length + ", " + BETA.length + ", 2), (12, 1, 0, 0, 8, 0), (20, 2, 0, " + GAMMA.length + ", " + GAMMA.length + ", 0)");
			st.execute("INSERT INTO dirPath VALUES (1, '/home/alice')");
			st.execute("INSERT INTO file VALUES (5, 1, 'a.txt', " + JOB + ", " + JOB + ", '', 1, NULL), (6, 1, 'b.txt', " + JOB + ", " + JOB + ", '', 1, NULL)");
			// a.txt goes from block 1 to block 2 and back, and uses chunk 10 twice
			st.execute("INSERT INTO fileChunkMap VALUES (5, 10), (5, 20), (5, 12), (5, 11), (5, 10), (6, 20), (6, 11)");
		}
		BackupSet set = new BackupSet();
		set.setID("s1");
		LocalDestination local = new LocalDestination();
		local.setID("7");
		local.setTopDir(dest.getPath());
		set.getDestinationList().add(local);
		CloudStorage cloud = new CloudStorage("idx1", set, index);
		// The local destination passed here has ID "7", matching dest_id in the blockFile rows.
		session = new FileRestoreSession(new RestoreJob(set, new RemoteBDB(cloud), "Current", dir), local, Locale.ENGLISH, null,
				new FileRestoreSession.Options(2), new FileRestoreSession.Settings("", dir, List.of("/home/alice")), new FileRestoreSession.Log()
		{
			public void debug(String m) { }
			public void info(String m, String f, int t) { }
			public synchronized void log(String m) { log.add(m); }
		});
		File out = new File(dir, "out");
		TemporaryStore tmp = TemporaryStore.open(new File(dir, "tmp.db"));
		// For each file, the factory builds a task that downloads its data and writes to out/
		// under the file's own name.
		LocalRestoreFileSetV2 fileSet = new LocalRestoreFileSetV2(
				f -> new RestoreFileSetTask(session, DownloadFileSet.getInstance(cloud, f), f, new File(out, f.getName())),
				new RestoreContext(session, tmp, null, null));
		fileSet.doRestore(file("a.txt", 5));
		fileSet.doRestore(file("b.txt", 6));
		// Polls every 50 ms for at most 20 s. Timing out does not fail here; the caller's
		// assertions do.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !done.getAsBoolean(); )
			Thread.sleep(50);
		// The file set is destroyed before the index and temporary store it uses are closed.
		fileSet.destroy();
		cloud.close();
		tmp.close();
	}

	private static RestoreFile file(String name, long id)
	{
		RestoreFile f = new RestoreFile();
		f.setFullPath("/home/alice/" + name);
		f.setType("F");
		f.setLongBackupJob(JOB);
		f.setDataLocation("7", "", 0, 0, false, 3, "");
		f.setIndexEntry("idx1", id, false, false);
		return f;
	}

	private static boolean same(File f, byte[] want)
	{
		try
		{
			// An exception while reading counts as not done yet, so the caller simply polls again.
			return f.isFile() && f.length() == want.length && Arrays.equals(want, Files.readAllBytes(f.toPath()));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static void write(File f, byte[]... parts) throws Exception
	{
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), concat(parts));
	}

	private static byte[] concat(byte[]... parts) throws Exception
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts)
			o.write(p);
		return o.toByteArray();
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
}
