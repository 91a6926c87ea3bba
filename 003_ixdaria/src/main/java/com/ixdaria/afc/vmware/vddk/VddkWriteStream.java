/*
 * Writes bytes through the native layer at a position that starts at 0 and grows by each len, so
 * successive writes land back to back. After close, which closes the disk once, writes throw and
 * isFinished is true.
 */
package com.ixdaria.afc.vmware.vddk;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an open virtual disk from its first byte on.
 */
public class VddkWriteStream extends OutputStream
{
	private final VddkSession session;
	private long handle;
	private long position = 0;
	private boolean finished = false;

	VddkWriteStream(VddkSession session, long handle)
	{
		this.session = session;
		this.handle = handle;
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		if (handle == 0) throw new IOException("Stream closed");
		VddkNative.write(handle, position, b, off, len);
		position += len;
	}

	public boolean isFinished()
	{
		return finished;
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
			// finished is set only after closeDisk succeeds; a failing close leaves the handle in
			// place.
			finished = true;
		}
	}
}
