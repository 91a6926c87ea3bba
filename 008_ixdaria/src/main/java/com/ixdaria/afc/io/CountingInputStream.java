/*
 * Passes every read and skip through to the wrapped stream and adds the bytes actually consumed to
 * a running total. End of stream, which is -1 from read, and zero-byte reads leave the total
 * unchanged.
 */
package com.ixdaria.afc.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that counts the bytes read or skipped through it: its position.
 */
public class CountingInputStream extends FilterInputStream
{
	private long position = 0;

	public CountingInputStream(InputStream in)
	{
		super(in);
	}

	public long getPosition()
	{
		return position;
	}

	@Override
	public int read() throws IOException
	{
		int b = super.read();
		if (b >= 0)
			position++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = super.read(b, off, len);
		if (n > 0)
			position += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException
	{
		long s = super.skip(n);
		position += s;
		return s;
	}

	@Override
	public boolean markSupported()
	{
		// Mark is refused because a reset would move the wrapped stream back while the count
		// stayed ahead of it.
		return false;
	}
}
