package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.BackupFileObject;

/**
 * Sizes that a restore works out for a backed-up file.
 */
public class FileSizeUtil
{
	/**
	 * The size the restored file will have: the file's size at backup; 0 for a folder.
	 */
	public static long getExpectedFileSize(BackupFileObject file)
	{
		return file.isDir() ? 0L : file.getOriginalFileSize();
	}
}
