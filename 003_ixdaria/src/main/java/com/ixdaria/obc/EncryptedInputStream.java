package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the plain data of an EncryptedFile from its start, up to length bytes. Closing it closes
 * the file.
 */
public class EncryptedInputStream extends InputStream
{
	private final EncryptedFile file;
	private final long length;
	private long pos = 0L;

	public EncryptedInputStream(EncryptedFile file, long length)
	{
		this.file = file;
		this.length = length;
	}

	public int read() throws IOException
	{
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n <= 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] buf, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		if (pos >= length)
		{
			return -1;
		}
		int n = file.read(pos, buf, off, (int) Math.min(len, length - pos));
		if (n > 0)
		{
			pos += n;
		}
		return n;
	}

	public long skip(long n)
	{
		long k = Math.max(0L, Math.min(n, length - pos));
		pos += k;
		return k;
	}

	public void close() throws IOException
	{
		file.close();
	}
}
