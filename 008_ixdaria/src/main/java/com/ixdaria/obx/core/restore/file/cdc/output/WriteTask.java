/*
 * Runs once for a finished partial output. It creates the output folder, replaces any existing
 * output file with the partial file, applies the attributes and marks the file set done. Any
 * failure is logged, the partial file is deleted and the progress is completed with the error.
 */
package com.ixdaria.obx.core.restore.file.cdc.output;

import com.ixdaria.obx.core.restore.file.RestoreFileSet;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Puts a finished file in place: moves its partial file to the output file, applies its attributes and completes its progress. */
public class WriteTask implements Runnable
{
	private final PartialOutput output;
	private final OutputHandler handler;

	WriteTask(PartialOutput output, OutputHandler handler)
	{
		this.output = output;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		RestoreFileInfo info = output.getFileInfo();
		RestoreFileSet rfs = info.getRestoreFileSet();
		File temp = output.getTempFile();
		try
		{
			File out = rfs.getOutputFile();
			File dir = out.getParentFile();
			if (dir != null && !dir.isDirectory())
				dir.mkdirs();
			// The move comes first so that the attributes are set on the file in its final place.
			Files.move(temp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			output.applyAttributes();
			rfs.markRestored();
			rfs.complete();
			info.getProgressUtil().complete(true, null);
			if (handler.isDebugEnabled())
				handler.logDebug("[WriteTask] " + info.getFullPath() + " -> " + out);
		}
		catch (Throwable e)
		{
			handler.logError(e);
			handler.deleteTempFile(temp);
			info.getProgressUtil().complete(true, e);
		}
	}
}
