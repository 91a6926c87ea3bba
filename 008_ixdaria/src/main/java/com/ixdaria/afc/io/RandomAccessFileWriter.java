package com.ixdaria.afc.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a restored file at any offset and counts the bytes written. Opened with openMode 3 it
 * reopens a partly written file and keeps its content; any other mode starts an empty file. A
 * write that finds the disk without room fails with DiskFullException.
 */
public class RandomAccessFileWriter
{
	private final File file;
	private final RandomAccessFile raf;
	private long writtenSize;

	/** mode, the sizes and the flags tune a native writer; this one needs only openMode and writtenSize. */
	public RandomAccessFileWriter(File file, String mode, int bufferBits, int openMode, long maxSegment, int segmentBits, long fileSize, boolean sparse, boolean sync, boolean direct, boolean efs, long writtenSize) throws DiskFullException, FileNotFoundException
	{
		this.file = file;
		this.raf = new RandomAccessFile(file, "rw");
		this.writtenSize = writtenSize;
		if (openMode != 3)
		{
			try
			{
				raf.setLength(0);
			}
			catch (IOException e)
			{
				try
				{
					raf.close();
				}
				catch (IOException closeError)
				{
					e.addSuppressed(closeError);
				}
				throw new DiskFullException("Cannot start '" + file + "': " + e.getMessage(), e);
			}
		}
	}

	public void seek(long offset) throws IOException
	{
		raf.seek(offset);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		try
		{
			raf.write(b, off, len);
		}
		catch (IOException e)
		{
			if (file.getParentFile() != null && file.getParentFile().getUsableSpace() < len)
				throw new DiskFullException("Disk full writing '" + file + "'", e);
			throw e;
		}
		writtenSize += len;
	}

	public long getWrittenSize()
	{
		return writtenSize;
	}

	public void close() throws IOException
	{
		raf.close();
	}
}
