package com.ixdaria.obcs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A flag kept as a file. With a maximum age, a file not touched within that age no longer counts
 * as set, so the flag of a process that died goes stale by itself.
 */
public class FlagFile
{
	private final File file;
	private final long maxAge;

	public FlagFile(File file)
	{
		this(file, 0L);
	}

	public FlagFile(File file, long maxAge)
	{
		this.file = file;
		this.maxAge = maxAge;
	}

	public File getFile()
	{
		return file;
	}

	public boolean isPresent()
	{
		if (!file.exists())
		{
			return false;
		}
		return maxAge <= 0 || System.currentTimeMillis() - file.lastModified() < maxAge;
	}

	public boolean isSet()
	{
		return isPresent();
	}

	/**
	 * Creates the file, or touches it when it exists.
	 */
	public void create() throws IOException
	{
		set("");
	}

	public void set() throws IOException
	{
		set("");
	}

	/**
	 * Writes the text as the file's only line.
	 */
	public void set(String text) throws IOException
	{
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists())
		{
			dir.mkdirs();
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try
		{
			out.write(text == null ? "" : text);
		}
		finally
		{
			out.close();
		}
		file.setLastModified(System.currentTimeMillis());
	}

	public void remove() throws IOException
	{
		if (file.exists() && !file.delete())
		{
			throw new IOException("Failed to delete \"" + file.getAbsolutePath() + "\"");
		}
	}

	public void clear() throws IOException
	{
		remove();
	}
}
