package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that hands out its data one block at a time: fill() makes the next block ready
 * (CipherStream, CompressingInputStream, AlternateInputStream, KeyedDecryptingStream).
 */
public abstract class ChunkedInputStream extends InputStream
{
	protected byte[] ready = new byte[0];
	protected int readyOff = 0;

	/**
	 * Makes ready hold unread bytes from readyOff on; false at the end of the data.
	 */
	protected abstract boolean fill() throws IOException;

	public int read() throws IOException
	{
		return fill() ? ready[readyOff++] & 0xff : -1;
	}

	public int read(byte[] buf, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		if (!fill())
		{
			return -1;
		}
		int n = Math.min(len, ready.length - readyOff);
		System.arraycopy(ready, readyOff, buf, off, n);
		readyOff += n;
		return n;
	}
}
