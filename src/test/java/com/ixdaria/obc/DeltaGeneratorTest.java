/*
 * Tests block-based deltas. Checksums of an old version come from reading it through a
 * TeeInputStream. A DeltaGenerator compares new data with them and writes a delta file plus the
 * new version's checksums. A DeltaMerger then rebuilds the newest version from the base file and
 * its deltas applied in order. The refusal cases are a delta over its size limit, cut-off
 * checksums and a damaged delta file.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeltaGeneratorTest
{
	@TempDir
	File dir;

	private static byte[] checksums(byte[] data, int blockSize) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The tee passes the data through and writes block checksums to bos, using 4096-byte
		// blocks in these tests. The loop only drains it.
		TeeInputStream tee = new TeeInputStream(new ByteArrayInputStream(data), new DataOutputStream(bos), blockSize);
		byte[] buf = new byte[1000];
		while (tee.read(buf, 0, buf.length) != -1)
		{
		}
		return bos.toByteArray();
	}

	/** Makes the delta of data against the checksums; returns the new version's checksums. */
	private byte[] delta(byte[] checksums, byte[] data, File deltaFile, long max) throws Exception
	{
		ByteArrayOutputStream next = new ByteArrayOutputStream();
		// This writer collects the new version's checksums, which become the base for the next
		// incremental delta.
		DeltaWriter dw = new DeltaWriter(4096, new DataOutputStream(next));
		DeltaGenerator g = new DeltaGenerator(dw, new DeltaManager(), "x", data.length, "x", deltaFile,
				new ByteArrayInputStream(checksums), null, -1, max);
		// loadChecksums must run before generate, which matches the new data against them.
		g.loadChecksums();
		g.generate(new ByteArrayInputStream(data));
		return next.toByteArray();
	}

	private byte[] merge(File base, File... deltas) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (RandomAccessFile raf = new RandomAccessFile(base, "r"))
		{
			// Deltas are applied in the listed order over the base file, which is opened
			// read-only.
			new DeltaMerger(raf, null, null, Arrays.asList((Object[]) deltas), dir).writeTo(out);
		}
		return out.toByteArray();
	}

	@Test
	void changedBlocksGoAsDataAndTheRestAsCopies() throws Exception
	{
		byte[] v1 = new byte[200000];
		new Random(1).nextBytes(v1);
		File base = new File(dir, "base");
		Files.write(base.toPath(), v1);

		// v2: a changed block, 3 bytes inserted (shifts all after), a new tail
		byte[] v2 = new byte[v1.length + 3 + 1000];
		System.arraycopy(v1, 0, v2, 0, 50000);
		// Flipping one bit at byte 20000 changes block 4, which covers bytes 16384 to 20479.
		v2[20000] ^= 1;
		// Three bytes inserted at 50000 shift every later byte by 3. Matching must realign after
		// them rather than send the rest as data.
		v2[50000] = 1; v2[50001] = 2; v2[50002] = 3;
		System.arraycopy(v1, 50000, v2, 50003, v1.length - 50000);
		File d1 = new File(dir, "d1");
		byte[] sums2 = delta(checksums(v1, 4096), v2, d1, Long.MAX_VALUE);
		// The size bound is three blocks plus the 1000-byte tail, so unchanged data has to go as
		// copies.
		assertTrue(d1.length() < 4096 * 3 + 1000, "delta too large: " + d1.length());
		assertArrayEquals(v2, merge(base, d1));

		// an incremental delta on top of the first
		byte[] v3 = Arrays.copyOf(v2, v2.length - 7000);
		// v3 drops the last 7000 bytes of v2 and changes byte 100. Its delta is taken against v2's
		// checksums, so the merge needs the base, then d1, then d2.
		v3[100] = 9;
		File d2 = new File(dir, "d2");
		delta(sums2, v3, d2, Long.MAX_VALUE);
		assertArrayEquals(v3, merge(base, d1, d2));
	}

	@Test
	void brokenInputAndOversizedDeltasAreRefused() throws Exception
	{
		byte[] v1 = new byte[50000];
		new Random(2).nextBytes(v1);
		byte[] other = new byte[50000];
		new Random(3).nextBytes(other);
		byte[] sums = checksums(v1, 4096);
		// Unrelated random data must nearly all go as data, well over the 10000 limit. This throws
		// DeltaRatioException, and no delta file is left behind.
		assertThrows(DeltaRatioException.class, () -> delta(sums, other, new File(dir, "r"), 10000));
		assertFalse(new File(dir, "r").exists());
		// Only the first 30 checksum bytes are passed, so the last checksum record is cut short.
		assertThrows(DeltaCorruptException.class, () -> delta(Arrays.copyOf(sums, 30), v1, new File(dir, "c"), Long.MAX_VALUE));

		File base = new File(dir, "base");
		Files.write(base.toPath(), v1);
		File d = new File(dir, "d");
		delta(sums, other, d, Long.MAX_VALUE);
		byte[] bytes = Files.readAllBytes(d.toPath());
		// Flipping one bit in the last byte of the delta must be detected during the merge.
		bytes[bytes.length - 1] ^= 1;
		try (FileOutputStream out = new FileOutputStream(d))
		{
			out.write(bytes);
		}
		assertThrows(DeltaCorruptException.class, () -> merge(base, d));
	}
}
