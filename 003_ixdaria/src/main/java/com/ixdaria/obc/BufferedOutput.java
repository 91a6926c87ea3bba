package com.ixdaria.obc;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * A buffered output stream of a backup file (headers, restored data).
 */
public class BufferedOutput extends BufferedOutputStream
{
	public BufferedOutput(OutputStream out, int size)
	{
		super(out, size);
	}
}
