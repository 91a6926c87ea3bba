package com.ixdaria.afc.util;

import java.io.File;

/** A file found while scanning a folder. */
public class ScannedFile
{
	private final File file;

	public ScannedFile(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}
}
