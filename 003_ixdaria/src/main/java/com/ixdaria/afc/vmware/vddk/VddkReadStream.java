/*
 * Presents an open disk handle as a sequential InputStream: each read asks the native layer for
 * bytes at the current position and advances by the count returned. A count of zero or less ends
 * the stream for good. close closes the disk once and zeroes the handle.
 */
package com.ixdaria.afc.vmware.vddk;

import java.io.IOException;
import java.io.InputStream;

/**
 * The content of an open virtual disk, from its first byte to its end.
 */
public class VddkReadStream extends InputStream
{
	private final VddkSession session;
	private long handle;
	private long position = 0;
	private boolean finished = false;

	VddkReadStream(VddkSession session, long handle)
	{
		this.session = session;
		this.handle = handle;
	}

	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		// Masking to 0..255 keeps a 0xFF byte from reading as -1.
		return n <= 0 ? -1 : (b[0] & 0xff);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (handle == 0 || finished) return -1;
		if (len == 0) return 0;
		int n = VddkNative.read(handle, position, b, off, len);
		if (n <= 0)
		{
			finished = true;
			return -1;
		}
		position += n;
		return n;
	}

	public boolean isFinished()
	{
		return finished || handle == 0;
	}

	@Override
	public void close() throws IOException
	{
		if (handle != 0)
		{
			try
			{
				VddkLibrary.closeDisk(session, handle);
			}
			catch (VddkException e)
			{
				throw new IOException(e.getMessage(), e);
			}
			handle = 0;
		}
	}
}
