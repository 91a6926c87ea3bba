package com.ixdaria.obx.core.restore.file.cdc.output;

import com.ixdaria.obx.core.restore.file.RestoreFileSet;
import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;

import java.io.File;
import java.io.IOException;

/** Where the restored data of one file goes: written at its offsets, then finished and handed to a write task that puts the file in place. */
public abstract class RestoreOutput
{
	protected final OutputHandler handler;
	protected final RestoreFileInfo fileInfo;

	protected RestoreOutput(OutputHandler handler, RestoreFileInfo fileInfo)
	{
		this.handler = handler;
		this.fileInfo = fileInfo;
	}

	public RestoreFileInfo getFileInfo()
	{
		return fileInfo;
	}

	public boolean isWritable()
	{
		return handler.isWritable(fileInfo);
	}

	/** Whether the file in place already has the backed-up size and time, so it need not be restored. */
	public boolean isUpToDate()
	{
		RestoreFileSet rfs = fileInfo.getRestoreFileSet();
		File out = rfs != null ? rfs.getOutputFile() : null;
		return out != null && out.isFile() && out.length() == fileInfo.getOriginalFileSize()
			&& out.lastModified() == fileInfo.getLongLastModified();
	}

	public abstract void write(long offset, DataBuffer buffer) throws IOException;

	/** Back to no data written. */
	public abstract void reset();

	/** All data has been written. */
	public abstract void finish() throws IOException;

	/** Frees what the output holds open; it opens again on the next write. */
	public abstract void close() throws IOException;

	/** The task that puts the finished file in place; null when there is nothing to do. */
	public abstract WriteTask createWriteTask();
}
