package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ixdaria.afc.cloud.EntryType;
import com.ixdaria.afc.cloud.FileAttribute;

/**
 * Listing an OpenStack folder: items become file attributes; in a gzipped folder the stored name
 * gives the file's own name, size and time, and a name that does not parse is reported and kept.
 */
class OpenStackFolderIteratorTest
{
	@Test
	void listsPlainAndGzippedItems()
	{
		OpenStackClient client = new OpenStackClient();
		List<String> errors = new ArrayList<>();
		client.getEventSupport().addErrorListener(errors::add);
		List items = Arrays.asList(new CloudItem("docs", "1", null, true, 0, null, null),
			new CloudItem(OpenStackClient.toZipName("a.txt", 42, 1000L), "2", null, false, 20, null, new Date(5000L)),
			new CloudItem("plain.bin", "3", null, false, 7, null, new Date(6000L)));

		Iterator it = new OpenStackFolder(client, "set1/", true).iterator(items);
		FileAttribute dir = (FileAttribute) it.next();
		assertEquals(EntryType.DIRECTORY, dir.getType());
		FileAttribute zipped = (FileAttribute) it.next();
		assertEquals("a.txt", zipped.getName());
		assertEquals(42, zipped.getSize());
		assertEquals(1000L, zipped.getLastModified());
		FileAttribute plain = (FileAttribute) it.next();
		assertEquals("plain.bin", plain.getName());
		assertEquals(6000L, plain.getLastModified());
		assertFalse(it.hasNext());
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).contains("plain.bin"));
	}
}
