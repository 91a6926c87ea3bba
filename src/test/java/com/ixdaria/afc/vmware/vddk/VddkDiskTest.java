/*
 * Exercises the VDDK layer on a file-backed disk under a temp root given by a system property. A
 * session is created and a disk is opened by VM and thumbprint; data is written and read back
 * through the writer and reader streams, then change tracking is queried with keys. It also checks
 * that release and close invalidate the disk and the session, that an empty thumbprint or a
 * missing disk file is refused, and how VddkFileId packs and validates its parts.
 */
package com.ixdaria.afc.vmware.vddk;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VddkDiskTest
{
	@TempDir
	Path root;

	/** A disk written through the library (restore) reads back the same (backup); change names follow the change key. */
	@Test
	void writeReadAndTrackChanges() throws Exception
	{
		// Set before init and session creation so that the disks live under the test's folder.
		System.setProperty("com.ixdaria.afc.vmware.vddk.root", root.toString());
		VddkLibrary.init();
		VddkSession session = VddkHelper.createSession(null, 6, 7, "host:443/user", null, null, false);
		VddkDisk disk = VddkHelper.openDisk(session, "vm-1", "AA:BB");
		session.setDisk(disk);
		String path = "[ds1] vm1/vm1.vmdk";

		byte[] data = new byte[3000];
		// Byte i holds i modulo 256.
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		OutputStream out = new VddkWriter(session, disk, path, path).createStream(null);
		out.write(data);
		out.close();

		VddkReadStream in = new VddkReader(session, disk, path, path).createStream();
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		in.transferTo(copy);
		// The stream reports itself finished once all of its data has been read.
		assertTrue(in.isFinished());
		in.close();
		assertArrayEquals(data, copy.toByteArray());

		// all areas, then only what is written after the change id
		VddkLibrary.setKey(session, "*");
		// The star key yields a single change name for the disk as written so far.
		long h = VddkLibrary.openDisk(session, disk, path, true);
		assertEquals(1, VddkLibrary.getChangeNames(session, h).size());
		VddkLibrary.closeDisk(session, h);

		// A change id taken now, before any further write, so nothing has changed since and
		// getChangeNames returns null rather than an empty list.
		String changeId = VddkNative.newChangeId("vm-1", path);
		VddkLibrary.setKey(session, changeId);
		h = VddkLibrary.openDisk(session, disk, path, true);
		assertNull(VddkLibrary.getChangeNames(session, h));
		VddkLibrary.closeDisk(session, h);

		OutputStream again = new VddkWriter(session, disk, path, path).createStream(null);
		again.write(new byte[512]);
		again.close();
		h = VddkLibrary.openDisk(session, disk, path, true);
		ArrayList names = VddkLibrary.getChangeNames(session, h);
		// The 512 bytes written from the start of the disk show up as 0:512.
		assertEquals("0:512", names.get(0));
		assertEquals(512, session.computeChangedLength(h, 512));
		VddkLibrary.closeDisk(session, h);

		VddkHelper.releaseDisk(session, disk);
		// After release the disk can no longer be opened; after the session is closed it opens no
		// disks either.
		assertThrows(VddkException.class, () -> VddkLibrary.openDisk(session, disk, path, true));
		VddkHelper.closeSession(session);
		assertThrows(VddkException.class, () -> VddkHelper.openDisk(session, "vm-1", "AA:BB"));
	}

	@Test
	void missingDiskAndEmptyThumbprintFail() throws Exception
	{
		System.setProperty("com.ixdaria.afc.vmware.vddk.root", root.toString());
		VddkSession session = VddkHelper.createSession(null, 6, 7, "k", null, null, false);
		// An empty thumbprint is refused.
		assertThrows(VddkException.class, () -> VddkHelper.openDisk(session, "vm-2", ""));
		VddkDisk disk = VddkHelper.openDisk(session, "vm-2", "AA");
		assertThrows(VddkException.class, () -> VddkLibrary.openDisk(session, disk, "[ds1] none.vmdk", true));
		// A failed open must not create the missing disk file.
		assertFalse(Files.exists(root.resolve("vm-2/ds1/none.vmdk")));
	}

	/** A delta file id keeps its parts by position; a malformed id is refused. */
	@Test
	void fileIdPartsAndValidity()
	{
		// The VM name holds a space and a slash and is still read back unchanged.
		String id = VddkFileId.build("2000", "3", "52 a1/7", "full", "base|1", "9");
		assertTrue(VddkFileId.isValid(id));
		assertEquals("3", VddkFileId.getIndex(id));
		assertEquals("52 a1/7", VddkFileId.getVmName(id));
		assertEquals("full", VddkFileId.getVmUuid(id));
		// A non-numeric index makes an id invalid, as does an id with too few parts.
		assertFalse(VddkFileId.isValid(VddkFileId.build("2000", "x", "c", "u", "t", "r")));
		assertFalse(VddkFileId.isValid("2000|3|c"));
		// A null id gives null rather than an exception.
		assertNull(VddkFileId.getVmName(null));
	}
}
