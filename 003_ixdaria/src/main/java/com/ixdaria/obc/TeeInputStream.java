package com.ixdaria.obc;

import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file for backup and at the same time writes its checksum file (DeltaWriter with the
 * given block size) to out, so that the next backup can send a delta.
 */
public class TeeInputStream extends FilterInputStream
{
	private final DeltaWriter writer;

	public TeeInputStream(InputStream in, DataOutputStream out, int blockSize)
	{
		super(in);
		this.writer = new DeltaWriter(blockSize, out);
	}

	public int read() throws IOException
	{
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n <= 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = super.read(b, off, len);
		if (n > 0)
		{
			writer.write(b, off, n);
		}
		else if (n < 0)
		{
			writer.finish();
		}
		return n;
	}

	public long skip(long n) throws IOException
	{
		throw new IOException("skip not supported while writing checksums");
	}

	public void close() throws IOException
	{
		super.close();
	}
}
