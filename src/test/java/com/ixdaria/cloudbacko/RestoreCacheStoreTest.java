/*
 * Covers the two halves of the restore data cache. CacheFileStore keeps chunk bytes in files under
 * a cache folder, addressed by group size and slot offset, and CacheStore.validGroupSize checks a
 * group size. The temporary slot table records which chunk sits in which slot and can find a chunk
 * by id, the last slot of a group size or a free slot. A second table beside it keeps chunks whose
 * data is no longer available.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.db.tmp.TemporaryStore;
import com.ixdaria.afc.db.tmp.TemporaryTable;
import com.ixdaria.obx.core.restore.file.io.db.tmp.CachedDataByIdParam;
import com.ixdaria.obx.core.restore.file.io.db.tmp.CachedDataByIdQuery;
import com.ixdaria.obx.core.restore.file.io.db.tmp.CachedDataInfo;
import com.ixdaria.obx.core.restore.file.io.db.tmp.FreeCachedDataParam;
import com.ixdaria.obx.core.restore.file.io.db.tmp.FreeCachedDataQuery;
import com.ixdaria.obx.core.restore.file.io.db.tmp.InvalidDataInfo;
import com.ixdaria.obx.core.restore.file.io.db.tmp.LastCachedDataParam;
import com.ixdaria.obx.core.restore.file.io.db.tmp.LastCachedDataQuery;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

public class RestoreCacheStoreTest
{
	/**
	 * Makes deterministic content: byte i is the low 8 bits of i*31+seed, so different seeds give
	 * different bytes for the same slot.
	 */
	private static byte[] fill(int size, int seed)
	{
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) (i * 31 + seed);
		return b;
	}

	@Test
	void cacheFilesKeepChunksPerGroupAndSlot(@TempDir File dir) throws Exception
	{
		CacheFileStore store = new CacheFileStore(new File(dir, "_iocache"));
		// Requested sizes map up to the group sizes asserted below, and a size of zero is rejected
		// with RestoreCacheException.
		int small = CacheStore.validGroupSize(1000), large = CacheStore.validGroupSize(5000000);
		assertEquals(65536, small);
		assertEquals(6291456, large);
		assertEquals(98304, CacheStore.validGroupSize(90000));
		assertThrows(RestoreCacheException.class, () -> CacheStore.validGroupSize(0));

		// the second slot first: the gap before it reads back as written later
		store.write(small, small, fill(small, 2));
		// Fills the range before slot 65536 after that slot was written, and the read below must
		// return these bytes.
		store.write(small, 0, fill(small, 1));
		store.write(large, 0, fill(large, 3));
		byte[] buf = new byte[large];
		// read returns the number of bytes it copied into buf at the given start.
		assertEquals(small, store.read(small, 0, buf, 0, small));
		assertArrayEquals(fill(small, 1), Arrays.copyOf(buf, small));
		assertEquals(small, store.read(small, small, buf, 0, small));
		assertArrayEquals(fill(small, 2), Arrays.copyOf(buf, small));
		assertEquals(large, store.read(large, 0, buf, 0, large));
		assertArrayEquals(fill(large, 3), buf);
		// Group size 98304 was never written, so reading from it throws.
		assertThrows(RestoreCacheException.class, () -> store.read(98304, 0, buf, 0, 1));

		store.closeAll();
		// closeAll removes the cache files but keeps the folder itself.
		assertEquals(0, new File(dir, "_iocache").list().length);
	}

	@Test
	void slotTableFindsChunksFreeSlotsAndTheEnd(@TempDir File dir) throws Exception
	{
		TemporaryStore db = TemporaryStore.open(new File(dir, "info.rcm"));
		TemporaryTable<CachedDataInfo> slots = new TemporaryTable<CachedDataInfo>(db, CachedDataInfo.class, true, 0);
		TemporaryTable<InvalidDataInfo> invalid = new TemporaryTable<InvalidDataInfo>(db, InvalidDataInfo.class, true, 32);
		// Each record holds a chunk id, a group size, a slot offset and a count. Here a and b
		// share group 65536 at offsets 0 and 65536, and c sits alone in group 98304 with count -1.
		slots.insert(new CachedDataInfo("a", 65536, 0, 2));
		slots.insert(new CachedDataInfo("b", 65536, 65536, 1));
		slots.insert(new CachedDataInfo("c", 98304, 0, -1));

		CachedDataInfo b = slots.query(new CachedDataByIdQuery(), new CachedDataByIdParam("b"));
		assertEquals(65536, b.getOffset());
		// The last slot of group 65536 is b's, at offset 65536.
		assertEquals(65536, slots.query(new LastCachedDataQuery(), new LastCachedDataParam(65536)).getOffset());
		// No slot of group 65536 has a count of 0 yet, so there is no free slot.
		assertNull(slots.query(new FreeCachedDataQuery(), new FreeCachedDataParam(65536)));

		// b's last read frees its slot; a new chunk takes it
		slots.update(b, new CachedDataInfo(b, 0));
		invalid.insert(new InvalidDataInfo("b", new DataUnavailableException("Cached data is removed")));
		// Once b's count is 0, its slot is the free one found.
		CachedDataInfo free = slots.query(new FreeCachedDataQuery(), new FreeCachedDataParam(65536));
		assertEquals("b", free.getChunkId());
		// The new chunk d takes b's offset, and the lookup below confirms it.
		slots.update(free, new CachedDataInfo("d", 65536, free.getOffset(), 3));
		assertEquals(65536, slots.query(new CachedDataByIdQuery(), new CachedDataByIdParam("d")).getOffset());
		// b's record was replaced, so looking it up by id finds nothing.
		assertNull(slots.query(new CachedDataByIdQuery(), new CachedDataByIdParam("b")));
		// The invalid table keeps the cause, so a later read of b can report why its data is gone.
		assertEquals("Cached data is removed", invalid.get(new InvalidDataInfo("b")).getCause().getMessage());
		assertNull(invalid.get(new InvalidDataInfo("a")));
		// Offset 0 of group 65536 is already taken by a, so a second record for it throws.
		assertThrows(IllegalStateException.class, () -> slots.insert(new CachedDataInfo("e", 65536, 0, 1)));

		// Both tables are dropped before the store is closed.
		slots.drop();
		invalid.drop();
		db.close();
	}
}
