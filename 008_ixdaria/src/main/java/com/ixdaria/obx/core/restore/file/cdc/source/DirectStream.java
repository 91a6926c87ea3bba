/*
 * Passes each read straight to the wrapped stream while SourceStream advances the position.
 * Closing it closes the wrapped stream.
 */
package com.ixdaria.obx.core.restore.file.cdc.source;

import java.io.IOException;
import java.io.InputStream;

/** A source stream read straight from the storage's stream. */
public class DirectStream extends SourceStream
{
	private final InputStream in;

	public DirectStream(InputStream in)
	{
		this.in = in;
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
