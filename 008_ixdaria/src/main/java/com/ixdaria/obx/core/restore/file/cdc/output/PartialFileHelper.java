package com.ixdaria.obx.core.restore.file.cdc.output;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Makes the partial file that holds a file's data until it is complete. */
public class PartialFileHelper
{
	/** Creates the file empty (and its folder), so its name is taken. */
	public static void prepare(File tempFile)
	{
		try
		{
			File dir = tempFile.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
				throw new IOException("Cannot create '" + dir + "'");
			tempFile.createNewFile();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Cannot create partial file '" + tempFile + "'", e);
		}
	}
}
