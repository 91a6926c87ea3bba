package com.ixdaria.obc;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * The buffer in front of a restore output stream that writes through the native file calls
 * (see RestoreOutputStream.open): data reaches it in blocks of the buffer size.
 */
public class PlainBufferedStream extends BufferedOutputStream
{
	public PlainBufferedStream(OutputStream out, int bufferSize)
	{
		super(out, bufferSize);
	}
}
