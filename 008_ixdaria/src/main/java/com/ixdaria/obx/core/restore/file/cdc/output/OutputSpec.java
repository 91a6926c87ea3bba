package com.ixdaria.obx.core.restore.file.cdc.output;

import com.ixdaria.afc.bfs.RestoreFile;

import java.io.File;

/** The file an output is opened for, and the partial file it already has (null for a new one). */
public class OutputSpec
{
	private final RestoreFile file;
	private final File tempFile;

	public OutputSpec(RestoreFile file, File tempFile)
	{
		this.file = file;
		this.tempFile = tempFile;
	}

	public RestoreFile getFile()
	{
		return file;
	}

	public File getTempFile()
	{
		return tempFile;
	}
}
