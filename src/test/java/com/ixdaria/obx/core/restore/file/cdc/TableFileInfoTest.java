/*
 * Stores TableFileInfo rows in a temporary table and checks how they are keyed. A find matches on
 * file path and backup job, and an update replaces a row's status. An iterator returns rows sorted
 * by path, then by job.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.db.tmp.TableIterator;
import com.ixdaria.afc.db.tmp.TemporaryStore;
import com.ixdaria.afc.db.tmp.TemporaryTable;
import com.ixdaria.obx.core.restore.file.RestoreStatistic;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class TableFileInfoTest
{
	private static TableFileInfo row(String path, long job, int status)
	{
		// Only the path, job and status vary between rows; every other constructor argument is
		// fixed.
		return new TableFileInfo(path, job, null, -1, -1, 10, new RestoreStatistic(), false, status, "s", true, true);
	}

	@Test
	void fileRowsAreKeyedByPathAndJobAndIterateInThatOrder(@TempDir File dir) throws Exception
	{
		TemporaryStore db = TemporaryStore.open(new File(dir, "tmp.db"));
		TemporaryTable<TableFileInfo> files = new TemporaryTable<>(db, TableFileInfo.class, true, 32);
		files.insert(row("/b", 2, TableFileInfo.iInProgressStatus));
		files.insert(row("/a", 7, TableFileInfo.iInProgressStatus));
		files.insert(row("/b", 1, TableFileInfo.iInProgressStatus));

		// The lookup row carries status 0, yet it finds the in-progress row, so status is not part
		// of the key.
		TableFileInfo b2 = files.find(row("/b", 2, 0));
		assertTrue(b2.isInProgress());
		assertNotNull(b2.getStatistic());
		files.update(b2, row("/b", 2, TableFileInfo.iCompletedStatus));
		assertFalse(files.find(row("/b", 2, 0)).isInProgress());
		// A matching path with a different job finds nothing.
		assertNull(files.find(row("/a", 1, 0)));

		List<String> order = new ArrayList<>();
		TableIterator it = files.openIterator();
		while (it.hasNext())
		{
			TableFileInfo ti = (TableFileInfo) it.next();
			order.add(ti.getFilePath() + "@" + ti.getBackupByJob());
		}
		it.close();
		// Rows were inserted as /b@2, /a@7, /b@1 and come back ordered by path, then by job.
		assertEquals(List.of("/a@7", "/b@1", "/b@2"), order);
		files.drop();
		db.close();
	}
}
