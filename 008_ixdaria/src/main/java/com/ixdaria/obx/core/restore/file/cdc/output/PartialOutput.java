package com.ixdaria.obx.core.restore.file.cdc.output;

import com.ixdaria.obx.core.restore.file.cdc.source.DataBuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/** An output that collects the file's data in a partial file; its write task then moves that file in place. */
public abstract class PartialOutput extends RestoreOutput
{
	private File tempFile;
	private RandomAccessFile raf;
	private boolean prepared = false;

	protected PartialOutput(OutputHandler handler, RestoreFileInfo fileInfo)
	{
		super(handler, fileInfo);
	}

	/** The folder for the partial file; null for the file set's own. */
	public File getTempDir()
	{
		return null;
	}

	public File getTempFile()
	{
		return tempFile;
	}

	public void setTempFile(File tempFile)
	{
		this.tempFile = tempFile;
	}

	@Override
	public synchronized void write(long offset, DataBuffer buffer) throws IOException
	{
		if (!prepared)
		{
			handler.prepareWriter(fileInfo);
			prepared = true;
		}
		if (raf == null)
			raf = new RandomAccessFile(tempFile, "rw");
		raf.seek(offset);
		raf.write(buffer.getData(), buffer.getOffset(), buffer.getLength());
		fileInfo.getProgressUtil().addProgress(buffer.getLength(), fileInfo.getOriginalFileSize());
	}

	@Override
	public synchronized void reset()
	{
		try
		{
			close();
			if (tempFile != null && tempFile.exists())
			{
				try (RandomAccessFile f = new RandomAccessFile(tempFile, "rw"))
				{
					f.setLength(0);
				}
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Cannot reset '" + tempFile + "'", e);
		}
		fileInfo.getProgressUtil().reset();
	}

	@Override
	public void finish() throws IOException
	{
		close();
	}

	@Override
	public synchronized void close() throws IOException
	{
		if (raf != null)
		{
			raf.close();
			raf = null;
		}
	}

	@Override
	public WriteTask createWriteTask()
	{
		return fileInfo.getRestoreFileSet() == null ? null : new WriteTask(this, handler);
	}

	/** Applies the file's attributes once it is in place. */
	protected void applyAttributes() throws IOException
	{
		fileInfo.getRestoreFileSet().applyAttributes();
	}
}
