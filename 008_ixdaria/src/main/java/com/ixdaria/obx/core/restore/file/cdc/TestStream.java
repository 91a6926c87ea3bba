package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.obx.core.restore.file.cdc.source.SourceStream;

/** The stream a source gives in the skip-read test mode: the given number of zero bytes, with no storage read. */
public class TestStream extends SourceStream
{
	private final long size;

	public TestStream(long size)
	{
		this.size = size;
	}

	@Override
	protected int readData(byte[] b, int off, int len)
	{
		long left = size - position;
		if (left <= 0)
			return len == 0 ? 0 : -1;
		int n = (int) Math.min(len, left);
		java.util.Arrays.fill(b, off, off + n, (byte) 0);
		return n;
	}
}
