/*
 * Compresses its input on the fly: fill reads 32 KB chunks, counts and checksums the raw bytes,
 * and writes them through gzip into an in-memory buffer. It then hands out whatever compressed
 * bytes the buffer holds as the next ready block; at end of input, finish adds the gzip trailer.
 */
package com.ixdaria.obc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Checksum;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * Reads the gzip compressed form of its input. The checksum given is updated with the input read.
 */
public class CompressingInputStream extends ChunkedInputStream
{
	private final InputStream in;
	private final Checksum checksum;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream(0x10000);
	private final GZIPOutputStream gzip;
	private final byte[] chunk = new byte[0x8000];
	private boolean finished = false;
	private long bytesRead = 0;

	public CompressingInputStream(InputStream in, Checksum checksum, boolean bestSpeed)
	{
		this.in = in;
		this.checksum = checksum;
		final int level = bestSpeed ? Deflater.BEST_SPEED : Deflater.DEFAULT_COMPRESSION;
		try
		{
			this.gzip = new GZIPOutputStream(out, 0x8000)
			{
				{
					// Runs in the anonymous subclass's initialiser, setting the level on the
					// protected deflater before any data is written.
					def.setLevel(level);
				}
			};
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public Checksum getChecksum()
	{
		return checksum;
	}

	/** Number of bytes read from the input (before compression). */
	public long getBytesRead()
	{
		return bytesRead;
	}

	protected boolean fill() throws IOException
	{
		while (readyOff >= ready.length)
		{
			if (finished)
			{
				return false;
			}
			int n = in.read(chunk, 0, chunk.length);
			if (n < 0)
			{
				gzip.finish();
				finished = true;
			}
			else if (n > 0)
			{
				checksum.update(chunk, 0, n);
				bytesRead += n;
				gzip.write(chunk, 0, n);
			}
			// Gzip may hold a chunk back and produce nothing; the empty block keeps the loop
			// reading until output appears or input ends.
			ready = out.toByteArray();
			readyOff = 0;
			out.reset();
		}
		return true;
	}

	public void close() throws IOException
	{
		try
		{
			in.close();
		}
		finally
		{
			gzip.close();
		}
	}
}
