/*
 * Feeds 1,572,881 random bytes (8 × 65536 × 3 + 17) through ReadAheadInputStream.wrap and compares
 * the output with the source byte for byte; with 5000-byte reads that is 314 full reads and a last
 * one of 2881 bytes.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import org.junit.jupiter.api.Test;

/** The read-ahead ring hands the source back unchanged, across many wraps of its slots. */
class ReadAheadInputStreamTest
{
	@Test
	void readsTheSourceBackInOrder() throws Exception
	{
		byte[] data = new byte[8 * 65536 * 3 + 17];
		new Random(3).nextBytes(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = ReadAheadInputStream.wrap(new ByteArrayInputStream(data)))
		{
			byte[] buf = new byte[5000];
			int n;
			while ((n = in.read(buf, 0, buf.length)) != -1)
				out.write(buf, 0, n);
			// Once end of stream has been reached, a single-byte read must also return -1.
			assertEquals(-1, in.read());
		}
		assertArrayEquals(data, out.toByteArray());
	}
}
