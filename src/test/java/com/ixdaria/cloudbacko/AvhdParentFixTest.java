/*
 * Builds small child disk images by hand, one VHD-style .avhd and one VHDX-style .avhdx, each
 * naming its parent by an absolute and a relative path. It then runs the matching source's verify
 * and restore on each image. After restore, the relative entry must read .\ plus the parent's file
 * name and the absolute entry must be emptied. The VHD case also recomputes the dynamic header
 * checksum independently and checks that disk type 3 is refused.
 */
package com.ixdaria.cloudbacko;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.afc.microsoft.VHDX;
import com.ixdaria.afc.microsoft.VHDX.HeaderSection.MetaEntry;
import com.ixdaria.afc.microsoft.VHDX.HeaderSection.MetadataInfo;
import com.ixdaria.afc.microsoft.VHDX.HeaderSection.MetadataTableEntry;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AvhdParentFixTest
{
	@TempDir
	Path dir;

	/**
	 * Produces UTF-16LE bytes with no byte-order mark; these are used for the VHD locator data and
	 * for the VHDX key/value text.
	 */
	private static byte[] utf16le(String s)
	{
		return s.getBytes(StandardCharsets.UTF_16LE);
	}

	/**
	 * Writes a 3072-byte VHD image: a footer at 0, a dynamic header at 512 pointing at a block
	 * table at 1536, and two parent locators whose data lies at 2048 (absolute path) and 2560
	 * (relative path). Only the disk type at footer offset 60 changes between calls.
	 */
	private File avhd(int diskType) throws Exception
	{
		ByteBuffer bb = ByteBuffer.allocate(3072);
		// The absolute putInt/putLong calls leave the position at 8, so the header is placed by
		// the explicit seek that follows. Offset 16 holds 512, which points the footer at that
		// header.
		bb.put("conectix".getBytes()).putInt(8, 2).putInt(12, 0x10000).putLong(16, 512).putInt(60, diskType);
		bb.position(512);
		// The header's checksum field at 512+36 is left zero; the test later checks the value that
		// restore writes there.
		bb.put("cxsparse".getBytes()).putLong(520, -1L).putLong(528, 1536).putInt(536, 0x10000).putInt(540, 1).putInt(544, 0x200000);
		// The parent name field at header offset 64 is UTF-16 big-endian, unlike the little-endian
		// locator data.
		byte[] name = "C:\\VMs\\base\\parent.vhd".getBytes(StandardCharsets.UTF_16BE);
		bb.position(512 + 64);
		bb.put(name);
		byte[] abs = utf16le("C:\\VMs\\base\\parent.vhd");
		byte[] rel = utf16le("..\\base\\parent.vhd");
		bb.position(512 + 576);
		// Each relative put sequence writes one 24-byte locator entry (code, data space 512, data
		// length, reserved, file offset), so W2ru follows W2ku at 512+600.
		bb.put("W2ku".getBytes()).putInt(512).putInt(abs.length).putInt(0).putLong(2048);
		bb.put("W2ru".getBytes()).putInt(512).putInt(rel.length).putInt(0).putLong(2560);
		bb.position(2048);
		bb.put(abs);
		bb.position(2560);
		bb.put(rel);
		File f = dir.resolve("child.avhd").toFile();
		java.nio.file.Files.write(f.toPath(), bb.array());
		return f;
	}

	@Test
	void avhdParentBecomesRelativeWithValidChecksum() throws Exception
	{
		// Disk type 4 is the type restore accepts; avhd(3) further down is refused.
		File f = avhd(4);
		try (DiskFile.Local disk = new DiskFile.Local(f))
		{
			AvhdSource src = new AvhdSource(disk);
			src.verify();
			src.restore();
			String header = VhdDynamicHeader.load(disk, 512).toString();
			assertTrue(header.contains("sParentFileName = .\\parent.vhd"), header);
			assertTrue(header.contains("parentLocator0 = [ParentLocator] sPlatformCode = W2ru") && header.contains("sPath = .\\parent.vhd"), header);
			// The second locator must be fully blanked: an empty platform code and zero data
			// space.
			assertTrue(header.contains("parentLocator1 = [ParentLocator] sPlatformCode =  , iPlatformDataSpace = 0"), header);
		}
		byte[] raw = java.nio.file.Files.readAllBytes(f.toPath());
		ByteBuffer bb = ByteBuffer.wrap(raw);
		// The checksum is the ones' complement of the byte sum of the 1024-byte header with its
		// own field zeroed. Because bb wraps raw, zeroing the field through bb also zeroes the
		// bytes the loop sums.
		int stored = bb.getInt(512 + 36);
		bb.putInt(512 + 36, 0);
		int sum = 0;
		for (int i = 512; i < 1536; i++)
			sum += raw[i] & 0xFF;
		assertEquals(~sum, stored);

		try (DiskFile.Local disk = new DiskFile.Local(avhd(3)))
		{
			// Constructing the source succeeds for type 3; only restore throws.
			assertThrows(IllegalArgumentException.class, () -> new AvhdSource(disk).restore());
		}
	}

	/**
	 * Serialises a UUID in the mixed-endian GUID layout: the first 4-byte group and the two 2-byte
	 * groups are byte-reversed, and the last 8 bytes keep their order.
	 */
	private static byte[] guid(String s)
	{
		UUID u = UUID.fromString(s);
		ByteBuffer bb = ByteBuffer.allocate(16);
		bb.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
		byte[] b = bb.array();
		byte[] le = b.clone();
		for (int i = 0; i < 4; i++)
			le[i] = b[3 - i];
		le[4] = b[5]; le[5] = b[4]; le[6] = b[7]; le[7] = b[6];
		return le;
	}

	@Test
	void avhdxRelativePathRewrittenAndAbsoluteCleared() throws Exception
	{
		// The metadata region starts at 1 MiB and spans 64 KiB; the region table copies at 192 KiB
		// and 256 KiB both point at it.
		int meta = 1 << 20;
		ByteBuffer bb = ByteBuffer.allocate(2 << 20).order(ByteOrder.LITTLE_ENDIAN);
		bb.put("vhdxfile".getBytes());
		for (int table : new int[] { 192 * 1024, 256 * 1024 })
		{
			bb.position(table);
			bb.put("regi".getBytes()).putInt(0).putInt(1).putInt(0);
			bb.put(guid(VHDX.METADATA_REGION_GUID)).putLong(meta).putInt(64 * 1024).putInt(1);
		}
		bb.position(meta);
		bb.put("metadata".getBytes()).putShort((short) 0).putShort((short) 1);
		bb.position(meta + 32);
		// This is the single metadata table entry, at offset 32 of the region. The parent locator
		// item lies 4096 bytes into the region and is 512 bytes long.
		bb.put(guid(MetadataTableEntry.PARENT_LOCATOR)).putInt(4096).putInt(512).putInt(4).putInt(0);
		String[][] kv = { { "parent_linkage", "{0E5C5D8B-5E0A-4B7B-9C1D-2B1E3F4A5B6C}" }, { "relative_path", "..\\base\\parent.vhdx" }, { "absolute_win32_path", "C:\\VMs\\base\\parent.vhdx" } };
		int item = meta + 4096;
		bb.position(item);
		bb.put(guid("B04AEFB7-D19E-4A81-B789-25B8E9445913")).putShort((short) 0).putShort((short) kv.length);
		// Key/value data starts after the 20-byte item header and three 12-byte entries: 20+12*3 =
		// 56. Offsets are relative to the item start, so parent_linkage (14 chars, 28 bytes) gets
		// key 56 and value 84, and its 76-byte value then moves data to 160.
		int data = 20 + 12 * kv.length;
		for (int i = 0; i < kv.length; i++)
		{
			byte[] k = utf16le(kv[i][0]), v = utf16le(kv[i][1]);
			bb.position(item + 20 + 12 * i);
			bb.putInt(data).putInt(data + k.length).putShort((short) k.length).putShort((short) v.length);
			bb.position(item + data);
			bb.put(k).put(v);
			data += k.length + v.length;
		}
		File f = dir.resolve("child.avhdx").toFile();
		java.nio.file.Files.write(f.toPath(), bb.array());

		try (DiskFile.Local disk = new DiskFile.Local(f))
		{
			AvhdxSource src = new AvhdxSource(disk);
			src.verify();
			src.restore();
		}

		// Reads the metadata region back raw and parses it with the library's own loader,
		// separately from the code under test.
		byte[] md = new byte[64 * 1024];
		try (RandomAccessFile raf = new RandomAccessFile(f, "r"))
		{
			raf.seek(meta);
			raf.readFully(md);
		}
		MetadataInfo info = new MetadataInfo();
		VHDX.loadMetaRegionTable(md, info);
		MetaEntry.ParentLocatorHeader pl = (MetaEntry.ParentLocatorHeader) info.getHmMeta().get(MetadataTableEntry.PARENT_LOCATOR);
		assertEquals(kv[0][1], pl.getParentLocatorEntires().get(0).getValue());
		assertEquals(".\\parent.vhdx", pl.getParentLocatorEntires().get(1).getValue());
		// The absolute path keeps its entry and index but now holds an empty value.
		assertEquals("", pl.getParentLocatorEntires().get(2).getValue());
	}
}
