package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;

/**
 * A record log kept as a family of LogFile parts "NAME.SEQ" in one folder. Records go to the
 * newest part; when it is full, it is closed and the next part is opened.
 */
public class LogFileSystem implements LogFileConstants
{
	private final File dir;
	private final String name;
	private final int maxFileSize;
	private short sequence;
	private LogFile current;

	public LogFileSystem(File dir, String name, int maxFileSize)
	{
		this.dir = dir;
		this.name = name;
		this.maxFileSize = maxFileSize;
		// continue in the newest part already there
		while (partFile((short) (sequence + 1)).exists())
			sequence++;
	}

	private File partFile(short seq)
	{
		return new File(dir, name + "." + seq);
	}

	public synchronized void log(LogRecord record) throws IOException
	{
		if (current == null)
			current = new LogFile(partFile(sequence), maxFileSize, this, sequence);
		if (current.append(record))
			return;
		current.close();
		sequence++;
		current = new LogFile(partFile(sequence), maxFileSize, this, sequence);
		if (!current.append(record))
			throw new IOException("Log record of " + record.getSize() + " bytes exceeds the part size " + maxFileSize);
	}

	public synchronized void close()
	{
		if (current != null)
			current.close();
		current = null;
	}
}
