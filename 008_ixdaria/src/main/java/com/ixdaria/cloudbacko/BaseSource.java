package com.ixdaria.cloudbacko;

import java.io.IOException;

/**
 * A restored virtual disk whose headers are checked (verify, also called load) and then fixed
 * (restore, also called update) in place, through this object as a DiskFile and RandomWriter.
 * A subclass implements one name of each pair; the other name calls it.
 */
public abstract class BaseSource implements DiskFile, RandomWriter
{
	public static boolean debug = Boolean.getBoolean("BaseSource.debug");

	protected final DiskFile disk;

	protected final DiskFile source;

	public BaseSource(DiskFile disk)
	{
		this.disk = disk;
		this.source = disk;
	}

	public abstract String getDebugPrefix();

	public abstract String getType();

	public void verify() throws IOException
	{
		load();
	}

	public void load() throws IOException
	{
		verify();
	}

	public void restore() throws IOException
	{
		update();
	}

	public void update() throws IOException
	{
		restore();
	}

	@Override
	public void seek(long pos)
	{
		disk.seek(pos);
	}

	@Override
	public void readFully(byte[] buf)
	{
		disk.readFully(buf);
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException
	{
		if (!(disk instanceof RandomWriter))
			throw new IOException("[" + getType() + "] " + disk.getPath() + " is read-only");
		((RandomWriter) disk).write(buf, off, len);
	}

	@Override
	public String getPath()
	{
		return disk.getPath();
	}

	protected void logDebug(String msg)
	{
		if (debug)
			printDebug(getDebugPrefix(), msg);
	}

	protected void printDebug(String prefix, String msg)
	{
		System.out.println("[DEBUG]" + prefix + "[" + getPath() + "] " + msg);
	}
}
