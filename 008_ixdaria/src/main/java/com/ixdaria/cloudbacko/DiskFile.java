package com.ixdaria.cloudbacko;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * A virtual disk file read at any position. A read error is thrown as UncheckedIOException.
 */
public interface DiskFile
{
	public void seek(long pos);

	public void readFully(byte[] buf);

	public String getPath();

	/**
	 * A disk file on the local file system, open for reading and writing.
	 */
	public static class Local implements DiskFile, RandomWriter, Closeable
	{
		private final File file;

		private final RandomAccessFile raf;

		public Local(File file) throws IOException
		{
			this.file = file;
			this.raf = new RandomAccessFile(file, "rw");
		}

		@Override
		public void seek(long pos)
		{
			try
			{
				raf.seek(pos);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public void readFully(byte[] buf)
		{
			try
			{
				raf.readFully(buf);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public void write(byte[] buf, int off, int len) throws IOException
		{
			raf.write(buf, off, len);
		}

		@Override
		public String getPath()
		{
			return file.getPath();
		}

		@Override
		public void close() throws IOException
		{
			raf.close();
		}
	}
}
