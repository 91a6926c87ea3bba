/*
 * Checks the BAK-file cache handles. The first acquire gets a NewCacheHandle that fills entry 10
 * with "hello". A second acquire of the same BAK gets an ExistingCacheHandle, which stays not
 * ready until the filler commits. It then reads the data back and returns null for an entry that
 * was never cached. A rolled-back fill of another BAK file is dropped, so acquiring it again
 * yields a new handle. Closing the manager removes its _cache folder.
 */
package com.ixdaria.obx.core.restore.file.cdc.cache;

import com.ixdaria.obc.BackupFileSystem;
import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/** The BAK-file cache: one task fills it, another waits until it is ready and reads it back. */
public class BakFileCacheTest
{
	private static final String BAK = "blocks/20260101000000/1/0.bak";

	@Test
	void secondTaskReadsWhatTheFirstCachedAndAFailedFillIsDropped(@TempDir File dir) throws Exception
	{
		// No eviction policy is given, and canCache is overridden so every backup file system
		// qualifies.
		CacheManager cache = new CacheManager(dir, 4, null)
		{
			protected boolean canCache(BackupFileSystem bfs) { return true; }
		};
		CacheHandle filler = cache.acquire(BAK, 100, false);
		assertTrue(filler instanceof NewCacheHandle);
		CacheEntry entry = filler.openEntry(new BakFileInfo(BAK, 10));
		entry.markCached();
		DataBuffer data = new DataBuffer();
		// The buffer is sized to 5 bytes, then "hello" is copied in and the buffer marked filled
		// before its changes are taken.
		data.reset(5, 5);
		System.arraycopy("hello".getBytes(StandardCharsets.UTF_8), 0, data.getData(), 0, 5);
		data.markFilled();
		filler.applyChanges(entry.getChanges(data), 5);

		ExistingCacheHandle reader = (ExistingCacheHandle) cache.acquire(BAK, 100, false);
		assertFalse(reader.getCacheState().isReady());
		filler.commit();
		assertTrue(reader.getCacheState().isReady());
		// Entry 11 was never added, so the reader gets null for it.
		assertNull(reader.openEntry(new BakFileInfo(BAK, 11)));
		DataBuffer back = new DataBuffer();
		back.reset(5, 5);
		((CacheReader) reader.openEntry(new BakFileInfo(BAK, 10))).read(back);
		assertEquals("hello", new String(back.getData(), 0, 5, StandardCharsets.UTF_8));
		reader.commit();

		String other = "blocks/20260101000000/2/0.bak";
		CacheHandle failed = cache.acquire(other, 100, false);
		CacheEntry e = failed.openEntry(new BakFileInfo(other, 1));
		e.markCached();
		failed.applyChanges(e.getChanges(data), 5);
		failed.rollback();
		// After the rollback the cache holds nothing for this BAK, so acquiring it again makes the
		// caller a new filler.
		assertTrue(cache.acquire(other, 100, false) instanceof NewCacheHandle);
		cache.close();
		assertFalse(new File(dir, "_cache").exists());
	}
}
