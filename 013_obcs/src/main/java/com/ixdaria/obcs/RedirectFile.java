package com.ixdaria.obcs;

import java.io.File;
import java.io.IOException;

/**
 * A file of a Run Direct VM whose reads the redirector driver answers from the backup data. An
 * empty placeholder file stands at its path on the volume while it is redirected.
 */
public abstract class RedirectFile
{
	protected final String path;

	protected RedirectFile(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Reads up to size bytes at offset into buf; returns the count read, or -1 past the end.
	 */
	public abstract int read(long offset, int size, byte[] buf) throws IOException;

	/** Closes the backup data it reads from. */
	public abstract void close() throws IOException;

	/** Whether all of its data has been written to the placeholder, so the VM can keep it. */
	public abstract boolean isRestored();

	/** Removes the placeholder file. */
	public void cleanup()
	{
		new File(path).delete();
	}

	/** The VM keeps the file: it is no longer redirected and its data source is closed. */
	public void release()
	{
		try
		{
			close();
		}
		catch (IOException e)
		{
			// the file itself stays
		}
	}

	public String toString()
	{
		return path;
	}
}
