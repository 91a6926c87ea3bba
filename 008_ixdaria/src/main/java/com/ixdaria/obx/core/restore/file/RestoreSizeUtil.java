package com.ixdaria.obx.core.restore.file;

import java.io.File;

/**
 * The bytes a restore counts for a file it adds to its progress: the size of the file's data.
 */
public class RestoreSizeUtil
{
	public static long getSize(FileRestoreSession.Settings settings, File file)
	{
		return file != null && file.isFile() ? file.length() : 0;
	}
}
