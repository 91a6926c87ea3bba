package com.ixdaria.obcs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The auto-update agent's record of versions, <code>&lt;work dir&gt;/version.properties</code>:
 * <code>format</code> (the agent version that wrote it), <code>installed</code> (the version of
 * the program) and <code>downloaded</code> (an update fetched and waiting to be installed).
 */
public class VersionFile
{
	public static final String FILE_NAME = "version.properties";

	private final String format;

	private final File file;

	private final Properties values = new Properties();

	public VersionFile(String format, String sDir)
	{
		this.format = format;
		this.file = new File(sDir, FILE_NAME);
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * Reads the file; it must have been written in this agent's format.
	 */
	public void load() throws FileNotFoundException, InvalidDataException, IOException
	{
		if (!file.exists())
		{
			throw new FileNotFoundException(file.getPath());
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			p.load(in);
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidDataException("Unreadable version file " + file.getPath());
		}
		if (!format.equals(p.getProperty("format")) || p.getProperty("installed") == null)
		{
			throw new InvalidDataException("Invalid version file " + file.getPath());
		}
		values.clear();
		values.putAll(p);
	}

	/**
	 * Writes a new version file in the given format, with no version installed yet.
	 */
	public static void create(String format, String sDir) throws IOException
	{
		VersionFile v = new VersionFile(format, sDir);
		v.values.setProperty("installed", "");
		v.save();
	}

	public synchronized void save() throws IOException
	{
		values.setProperty("format", format);
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp))
		{
			values.store(out, "auto-update agent");
		}
		if (!tmp.renameTo(file))
		{
			file.delete();
			if (!tmp.renameTo(file))
			{
				throw new IOException("Cannot write " + file.getPath());
			}
		}
	}

	public String getFormat()
	{
		return format;
	}

	public synchronized String getInstalledVersion()
	{
		return values.getProperty("installed", "");
	}

	public synchronized String getDownloadedVersion()
	{
		return values.getProperty("downloaded");
	}

	public synchronized void setDownloadedVersion(String version)
	{
		values.setProperty("downloaded", version);
	}
}
