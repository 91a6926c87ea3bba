package com.ixdaria.obx.core.restore.file.cdc.source;

import java.io.IOException;
import java.io.InputStream;

/** The stream of a source's data file, which knows how far it has read. */
public abstract class SourceStream extends InputStream
{
	protected long position = 0;

	public long getPosition()
	{
		return position;
	}

	protected abstract int readData(byte[] b, int off, int len) throws IOException;

	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = readData(b, off, len);
		if (n > 0)
			position += n;
		return n;
	}

	/** Skips by reading, so that a stream that cannot seek still reaches the offset. */
	@Override
	public long skip(long n) throws IOException
	{
		byte[] b = new byte[(int) Math.min(65536, Math.max(n, 1))];
		long done = 0;
		while (done < n)
		{
			int r = read(b, 0, (int) Math.min(b.length, n - done));
			if (r == -1)
				break;
			done += r;
		}
		return done;
	}
}
