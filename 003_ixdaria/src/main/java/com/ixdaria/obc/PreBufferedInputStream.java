package com.ixdaria.obc;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * An input stream that is buffered already, so that CryptoSettings does not buffer it again.
 */
public class PreBufferedInputStream extends BufferedInputStream
{
	public PreBufferedInputStream(InputStream in, int size)
	{
		super(in, size);
	}
}
