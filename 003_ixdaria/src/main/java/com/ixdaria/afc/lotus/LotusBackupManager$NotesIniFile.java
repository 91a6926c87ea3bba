package com.ixdaria.afc.lotus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A Lotus notes.ini file: its entries, and the program folder it names (NotesProgram, else the
 * folder the file is in).
 */
public class LotusBackupManager$NotesIniFile
{
	private final File file;

	private final Properties entries = new Properties();

	public LotusBackupManager$NotesIniFile(String sPath)
	{
		this.file = new File(sPath);
		try (InputStream in = new FileInputStream(file))
		{
			entries.load(in);
		}
		catch (IOException e)
		{
			// an unreadable file has no entries
		}
	}

	public File getFile()
	{
		return file;
	}

	public String getEntry(String name)
	{
		return entries.getProperty(name);
	}

	public String getAppDir()
	{
		String dir = entries.getProperty("NotesProgram");
		if (dir == null || dir.isEmpty())
		{
			File parent = file.getAbsoluteFile().getParentFile();
			return parent == null ? "." : parent.getPath();
		}
		return dir;
	}
}
