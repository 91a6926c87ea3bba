/*
 * Streams 10,000 random bytes through FastPipedOutputStream, from a writer thread to the pipe's
 * input stream, and checks that they arrive whole and in order.
 */
package com.ixdaria.ani.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

class FastPipeTest
{
	/** Data written across more slots than the ring holds arrives whole and in order. */
	@Test
	void passesDataAcrossTheRing() throws Exception
	{
		byte[] data = new byte[10000];
		new Random(7).nextBytes(data);
		FastPipedOutputStream out = new FastPipedOutputStream(64, 4, false);
		InputStream in = out.getInputStream();
		Thread writer = new Thread(() -> {
			try
			{
				// Writes in 100-byte chunks, the last one shorter if needed; close then ends the
				// stream, so read returns -1.
				for (int i = 0; i < data.length; i += 100)
					out.write(data, i, Math.min(100, data.length - i));
				out.close();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		writer.start();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// A 37-byte buffer, so reads do not line up with the 100-byte writes.
		byte[] buf = new byte[37];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1)
			got.write(buf, 0, n);
		// Joins so that the writer thread has finished before the check.
		writer.join();
		assertArrayEquals(data, got.toByteArray());
	}
}
