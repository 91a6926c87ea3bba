package com.ixdaria.mapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log of one backup job of a set. Its first line names the version of the client that ran
 * the job; a job that had to back up in full is flagged in it.
 */
public class BackupJobLog
{
	public static final String AGENT_LINE = "# agent ";
	public static final String FULL_BACKUP_LINE = "# full backup";

	private final File file;

	public BackupJobLog(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	public void info(String message)
	{
		write("[info] " + message);
	}

	public void warn(String message)
	{
		write("[warn] " + message);
	}

	public void error(String message)
	{
		write("[error] " + message);
	}

	public void flagFullBackup()
	{
		write(FULL_BACKUP_LINE);
	}

	/** The client version that wrote the log; "" for a job without a log. */
	public String getAgentVersion() throws IOException
	{
		String first = readFirstLine();
		return first != null && first.startsWith(AGENT_LINE) ? first.substring(AGENT_LINE.length()).trim() : "";
	}

	public boolean isFullBackupFlagged() throws IOException
	{
		if (!file.exists())
			return false;
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try
		{
			String line;
			while ((line = r.readLine()) != null)
				if (line.equals(FULL_BACKUP_LINE))
					return true;
			return false;
		}
		finally
		{
			r.close();
		}
	}

	private String readFirstLine() throws IOException
	{
		if (!file.exists())
			return null;
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try
		{
			return r.readLine();
		}
		finally
		{
			r.close();
		}
	}

	private synchronized void write(String line)
	{
		try
		{
			boolean created = !file.exists();
			file.getAbsoluteFile().getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try
			{
				if (created)
					w.write(AGENT_LINE + com.ixdaria.obcs.AppInfo.version + System.lineSeparator());
				if (line.startsWith("#"))
					w.write(line + System.lineSeparator());
				else
					w.write(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " " + line + System.lineSeparator());
			}
			finally
			{
				w.close();
			}
		}
		catch (IOException e)
		{
			System.err.println("[BackupJobLog] " + e.getMessage());
		}
	}
}
