/*
 * Wraps a stream to count the bytes delivered and, once enableChecksum has been called, to compute
 * a CRC32 over the bytes read after that point. The single-byte and whole-array reads both funnel
 * through read(byte[], int, int), so the count and checksum cover every read form.
 */
package com.ixdaria.obc;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class CrcInputStream
	extends FilterInputStream
{
	private long bytesRead = 0;

	private CheckedInputStream checked = null;

	public CrcInputStream(InputStream source)
	{ super(source); }

	public int read(byte[] bytes, int off, int len)
		throws IOException
	{
		int n = -1;

		if (checked == null) n = super.read(bytes, off, len);

		else n = checked.read(bytes, off, len);

		// End of stream (-1) is not added, so the count is exactly the total number of bytes
		// delivered.
		if (n != -1) bytesRead += n;

		return n;
	}

	public int read(byte[] bytes)
		throws IOException
	{ return read(bytes, 0, bytes.length); }

	public int read()
		throws IOException
	{
		byte[] b = new byte[1];

		if (read(b, 0, 1) == -1) return -1;

		return b[0] & 0xFF;
	}

	public long getBytesRead() { return bytesRead; }

	/**
	 * Bytes read before this call are not in the checksum, and calling it again restarts the CRC
	 * from zero.
	 */
	public void enableChecksum() { checked = new CheckedInputStream(in, new CRC32()); }

	/**
	 * Throws NullPointerException if enableChecksum was never called.
	 */
	public long getChecksum() { return checked.getChecksum().getValue(); }
}
