package com.ixdaria.cloudbacko;

import java.io.IOException;

/**
 * Writes bytes at any position of a file.
 */
public interface RandomWriter
{
	public void seek(long pos);

	public void write(byte[] buf, int off, int len) throws IOException;
}
