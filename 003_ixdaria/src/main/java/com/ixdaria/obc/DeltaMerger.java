package com.ixdaria.obc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Rebuilds a file from its base version and the delta files made by DeltaGenerator, in job
 * order: each delta applies to the result of the one before. A delta whose length or CRC-32
 * does not come out fails with DeltaCorruptException.
 */
public class DeltaMerger
{
	private final RandomAccessFile baseFile;
	private final CryptoSettings crypto;
	private final List deltaFiles;
	private final File tempFolder;

	/**
	 * @param baseFile   the full version
	 * @param crypto     settings to decode the delta files with, or null when they are plain
	 * @param progress   not used
	 * @param deltaFiles the delta files (File), oldest first
	 * @param tempFolder where the results between two deltas go; null for the folder of the deltas
	 */
	public DeltaMerger(RandomAccessFile baseFile, CryptoSettings crypto, Object progress, List deltaFiles, File tempFolder)
	{
		this.baseFile = baseFile;
		this.crypto = crypto;
		this.deltaFiles = deltaFiles;
		this.tempFolder = tempFolder;
	}

	public void writeTo(OutputStream os) throws IOException
	{
		RandomAccessFile base = baseFile;
		File previousTemp = null;
		try
		{
			for (int i = 0; i < deltaFiles.size(); i++)
			{
				File delta = (File) deltaFiles.get(i);
				if (i == deltaFiles.size() - 1)
				{
					apply(base, delta, os);
					os.flush();
				}
				else
				{
					File folder = tempFolder != null ? tempFolder : delta.getAbsoluteFile().getParentFile();
					File temp = File.createTempFile("merge", ".tmp", folder);
					OutputStream tout = new BufferedOutputStream(new FileOutputStream(temp), 65536);
					try
					{
						apply(base, delta, tout);
					}
					finally
					{
						tout.close();
					}
					if (base != baseFile)
					{
						base.close();
					}
					if (previousTemp != null)
					{
						previousTemp.delete();
					}
					previousTemp = temp;
					base = new RandomAccessFile(temp, "r");
				}
			}
			if (deltaFiles.isEmpty())
			{
				copyAll(base, os);
			}
		}
		finally
		{
			if (base != baseFile)
			{
				base.close();
			}
			if (previousTemp != null)
			{
				previousTemp.delete();
			}
		}
	}

	private void copyAll(RandomAccessFile base, OutputStream os) throws IOException
	{
		byte[] buf = new byte[65536];
		base.seek(0L);
		int n;
		while ((n = base.read(buf)) > 0)
		{
			os.write(buf, 0, n);
		}
	}

	private void apply(RandomAccessFile base, File delta, OutputStream os) throws IOException
	{
		InputStream raw = new BufferedInputStream(new FileInputStream(delta), 65536);
		DataInputStream in;
		try
		{
			in = new DataInputStream(crypto == null ? raw : crypto.wrapInputStream(raw));
		}
		catch (IOException e)
		{
			raw.close();
			throw e;
		}
		catch (Exception e)
		{
			raw.close();
			throw new DeltaCorruptException("Cannot decode delta file " + delta + ": " + e.getMessage());
		}
		try
		{
			if (in.readInt() != DeltaGenerator.DELTA_MAGIC)
			{
				throw new DeltaCorruptException("Not a delta file: " + delta);
			}
			int blockSize = in.readInt();
			CRC32 crc = new CRC32();
			long written = 0;
			byte[] buf = new byte[Math.max(blockSize, 65536)];
			while (true)
			{
				byte type = in.readByte();
				if (type == DeltaGenerator.END)
				{
					long length = in.readLong();
					long checksum = in.readLong();
					if (length != written || checksum != crc.getValue())
					{
						throw new DeltaCorruptException("Delta file " + delta + " gives a wrong result");
					}
					return;
				}
				else if (type == DeltaGenerator.COPY)
				{
					long index = in.readLong();
					long remaining = (long) in.readInt() * blockSize;
					base.seek(index * blockSize);
					while (remaining > 0)
					{
						int n = base.read(buf, 0, (int) Math.min(buf.length, remaining));
						if (n <= 0)
						{
							break;
						}
						os.write(buf, 0, n);
						crc.update(buf, 0, n);
						written += n;
						remaining -= n;
					}
				}
				else if (type == DeltaGenerator.DATA)
				{
					int len = in.readInt();
					while (len > 0)
					{
						int n = Math.min(len, buf.length);
						in.readFully(buf, 0, n);
						os.write(buf, 0, n);
						crc.update(buf, 0, n);
						written += n;
						len -= n;
					}
				}
				else
				{
					throw new DeltaCorruptException("Unknown record " + type + " in delta file " + delta);
				}
			}
		}
		catch (EOFException e)
		{
			throw new DeltaCorruptException("Delta file is truncated: " + delta);
		}
		finally
		{
			in.close();
		}
	}
}
