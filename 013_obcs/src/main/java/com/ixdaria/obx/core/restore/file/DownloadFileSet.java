package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.cloud.CloudBasic;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The data of a restore downloaded from the destination: the current (full) file and the format
 * it is stored in. Version 3 of the in-file delta format (IFDv3) can be read block by block.
 */
public class DownloadFileSet
{
	private final File currentFile;
	private final int ifdVersion;
	private List<com.ixdaria.afc.bfs.RestoreFile> downloadList = Collections.emptyList();

	/**
	 * The data to read to restore a file of a chunk index: a file in the in-file delta format
	 * version 3 is read from its own chunks, so it is its own download list.
	 */
	public static DownloadFileSet getInstance(CloudBasic cloud, com.ixdaria.afc.bfs.RestoreFile file)
	{
		DownloadFileSet set = new DownloadFileSet(new File(file.getFullPath()), file.getFileVersion());
		set.downloadList = Collections.singletonList(file);
		return set;
	}

	/** The backup files whose data together make the restored file. */
	public List<com.ixdaria.afc.bfs.RestoreFile> getDownloadList()
	{
		return downloadList;
	}

	public DownloadFileSet(File currentFile, int ifdVersion)
	{
		this.currentFile = currentFile;
		this.ifdVersion = ifdVersion;
	}

	public File getCurrentFile()
	{
		return currentFile;
	}

	/** Whether the restored entry is a file (not a folder). */
	public boolean isFile()
	{
		return downloadList.isEmpty() ? currentFile.isFile() : downloadList.get(0).isFile();
	}

	public boolean isIFDv3()
	{
		return ifdVersion >= 3;
	}
}
