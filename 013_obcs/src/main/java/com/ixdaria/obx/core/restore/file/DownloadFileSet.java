package com.ixdaria.obx.core.restore.file;

import java.io.File;

/**
 * The data of a restore downloaded from the destination: the current (full) file and the format
 * it is stored in. Version 3 of the in-file delta format (IFDv3) can be read block by block.
 */
public class DownloadFileSet
{
	private final File currentFile;
	private final int ifdVersion;

	public DownloadFileSet(File currentFile, int ifdVersion)
	{
		this.currentFile = currentFile;
		this.ifdVersion = ifdVersion;
	}

	public File getCurrentFile()
	{
		return currentFile;
	}

	public boolean isIFDv3()
	{
		return ifdVersion >= 3;
	}
}
