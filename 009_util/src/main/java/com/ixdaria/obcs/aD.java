package com.ixdaria.obcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * A pipe that the native reader of an encrypted file writes into (write) while another thread
 * reads the data back through a().
 */
public class aD extends OutputStream
{
	private final PipedOutputStream out = new PipedOutputStream();
	private final PipedInputStream in;

	public aD()
	{
		try
		{
			in = new PipedInputStream(out, 64 * 1024);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The reading end. */
	public InputStream a()
	{
		return in;
	}

	public void write(int b) throws IOException
	{
		out.write(b);
	}

	/** Called by the native reader with each block of data. */
	public void write(byte[] buf, int off, int len) throws IOException
	{
		out.write(buf, off, len);
	}

	/** Ends the data: the reader sees end of stream after what was written. */
	public void close() throws IOException
	{
		out.close();
	}
}
