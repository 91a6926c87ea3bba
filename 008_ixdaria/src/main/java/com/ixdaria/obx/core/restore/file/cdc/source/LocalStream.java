package com.ixdaria.obx.core.restore.file.cdc.source;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A source stream of a file on this computer, read through a buffer of the storage's size. */
public class LocalStream extends SourceStream
{
	private final FileInputStream file;
	private final InputStream in;

	public LocalStream(String localFile, int bufferSize) throws IOException
	{
		file = new FileInputStream(localFile);
		in = new BufferedInputStream(file, bufferSize);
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
