package com.ixdaria.obx.core.restore.file.cdc.source;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A source stream of the stored (still encoded) segment data of a BAK file; chunks are decoded one by one. */
public class CryptoStream extends SourceStream
{
	private final InputStream in;

	public CryptoStream(InputStream in, int bufferSize)
	{
		this.in = new BufferedInputStream(in, bufferSize);
	}

	@Override
	protected int readData(byte[] b, int off, int len) throws IOException
	{
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
