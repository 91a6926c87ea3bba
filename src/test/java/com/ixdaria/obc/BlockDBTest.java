/*
 * Tests the key/row table kept on disk in blocks: shuffled inserts, range and full iteration,
 * overwriting a key, reopening, and deletes inside transactions that are or are not committed.
 * Every open goes through one helper, so both opens in a test see the same file and the same
 * layout. Each test ends by compacting the table it reopened.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockDBTest
{
	/**
	 * JUnit sets this before each test. The table's files live here and are removed afterwards.
	 */
	@TempDir
	File dir;

	/** A disk table with nodes of 4 keys, so that a few hundred rows split nodes on every level. */
	private BlockDB open(boolean create)
	{
		// create is true to make a new table and false to reopen the existing table named "t" with
		// the same parameters.
		return BlockDB.create(dir, "t", SimpleKey.class, SimpleRow.class, create, false, "rw", 0x10000080, 16, (short) 4, 12, (byte) 6, 2, 2, 0, 0);
	}

	private static String key(int i)
	{
		// Padded to four digits so that string order equals numeric order. For example, k0099
		// sorts before k0100, whereas unpadded k100 would sort before k99.
		return String.format("k%04d", i);
	}

	private static List<String> values(Iterator it)
	{
		List<String> l = new ArrayList<String>();
		while (it.hasNext())
			l.add(((SimpleRow) it.next()).getStringValue());
		return l;
	}

	/**
	 * The range is half-open: expected(100, 200) gives v100 through v199.
	 */
	private static List<String> expected(int from, int to)
	{
		List<String> l = new ArrayList<String>();
		for (int i = from; i < to; i++)
			l.add("v" + i);
		return l;
	}

	@Test
	void splitNodesKeepEveryKeyInOrderAcrossReopen()
	{
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < 300; i++)
			order.add(i);
		// The fixed seed keeps the insertion order, and so the node splits, the same on every run.
		Collections.shuffle(order, new Random(5));
		BlockDB db = open(true);
		for (int i : order)
			db.putRow(new SimpleKey(key(i)), new SimpleRow("v" + i));
		assertEquals(300, db.size());
		// With false, the end key k0199 is included (100 values). With true it is left out (99
		// values).
		assertEquals(expected(100, 200), values(db.rangeIterator(new SimpleKey(key(100)), new SimpleKey(key(199)), false)));
		assertEquals(expected(100, 199), values(db.rangeIterator(new SimpleKey(key(100)), new SimpleKey(key(199)), true)));
		assertEquals(expected(0, 300), values(db.iterateAll()));
		// Putting an existing key replaces its row, so the size stays at 300.
		db.putRow(new SimpleKey(key(7)), new SimpleRow("seven"));
		assertEquals("seven", ((SimpleRow) db.findRow(new SimpleKey(key(7)))).getStringValue());
		assertEquals(300, db.size());
		db.compact();

		BlockDB again = open(false);
		assertEquals(300, again.size());
		// INFINITY_KEY as the end bound runs to the last key, giving k0250 through k0299.
		assertEquals(expected(250, 300), values(again.rangeIterator(new SimpleKey(key(250)), BptreeStore.INFINITY_KEY, false)));
		assertEquals("v123", ((SimpleRow) again.findRow(new SimpleKey(key(123)))).getStringValue());
		again.compact();
	}

	@Test
	void deletesAreKeptOnlyWhenCommitted()
	{
		BlockDB db = open(true);
		for (int i = 0; i < 40; i++)
			db.putRow(new SimpleKey(key(i)), new SimpleRow("v" + i));
		// A delete inside a transaction is seen by findRow at once. Deleting the same key again
		// throws DbFormatException.
		db.begin();
		db.deleteKey(new SimpleKey(key(10)));
		assertNull(db.findRow(new SimpleKey(key(10))));
		assertThrows(DbFormatException.class, () -> db.deleteKey(new SimpleKey(key(10))));
		// The delete made before this second begin is expected to survive the reopen. The delete
		// after it is closed without commit, so k0020 returns and the count is 40 − 1 = 39.
		db.begin();
		db.deleteKey(new SimpleKey(key(20)));
		db.closeWithoutCommit();

		BlockDB again = open(false);
		assertNull(again.findRow(new SimpleKey(key(10))));
		assertEquals("v20", ((SimpleRow) again.findRow(new SimpleKey(key(20)))).getStringValue());
		assertEquals(39, again.size());
		again.compact();
	}
}
