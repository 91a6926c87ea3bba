/*
 * Wraps a segment stream and adds up the bytes each read returns. At end of stream it logs a debug
 * line through the source's context when the total differs from the expected size.
 */
package com.ixdaria.obx.core.restore.file.cdc.source;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Counts what a segment stream gives and logs when it ends short of the segments' total size. */
public class DebugStream extends FilterInputStream
{
	private final AbstractSource source;
	private final String path;
	private final long expected;
	private long count = 0;

	public DebugStream(AbstractSource source, InputStream in, String path, long expected, int bufferSize)
	{
		super(in);
		this.source = source;
		this.path = path;
		this.expected = expected;
	}

	@Override
	public int read() throws IOException
	{
		int b = super.read();
		count(b == -1 ? -1 : 1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = super.read(b, off, len);
		count(n);
		return n;
	}

	private void count(int n)
	{
		// Zero-length reads add nothing. A mismatch in either direction logs: with 1000 expected
		// and the end after 800, it logs "ended after 800 of 1000 bytes".
		if (n > 0)
			count += n;
		else if (n == -1 && count != expected)
			source.context.logDebug("[DebugStream] " + path + " ended after " + count + " of " + expected + " bytes");
	}
}
