package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.RestoreFile;

/** A file that block tasks write: its restore file and writer, with the number of tasks that hold it. */
public class RestoreEntry
{
	final RestoreFile file;
	final RandomAccessOutputFileWriter writer;
	int holders = 0;

	RestoreEntry(RestoreFile file, RandomAccessOutputFileWriter writer)
	{
		this.file = file;
		this.writer = writer;
	}

	public RestoreFile getFile()
	{
		return file;
	}

	public OutputFileWriter getWriter()
	{
		return writer;
	}
}
