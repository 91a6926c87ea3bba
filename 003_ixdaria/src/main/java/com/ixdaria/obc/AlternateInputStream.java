package com.ixdaria.obc;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads back the "alternate" stored form (chunks written by KeyedDecryptingStream, see
 * EncryptedFile) from the start: each chunk is decrypted and uncompressed in turn.
 */
public class AlternateInputStream extends InputStream
{
	private final DataInputStream in;
	private final CryptoSettings settings;
	private long offset = 0L;
	private byte[] ready = new byte[0];
	private int readyOff = 0;
	private boolean eof = false;

	public AlternateInputStream(InputStream in, CryptoSettings settings)
	{
		this.in = new DataInputStream(in);
		this.settings = settings;
	}

	private boolean fill() throws IOException
	{
		while (readyOff >= ready.length)
		{
			if (eof)
			{
				return false;
			}
			int plainLen;
			try
			{
				plainLen = in.readInt();
			}
			catch (EOFException e)
			{
				eof = true;
				return false;
			}
			int storedLen = in.readInt();
			if (plainLen < 0 || plainLen > EncryptedFile.CHUNK_SIZE || storedLen < 0)
			{
				throw new IOException("Broken chunk header at offset " + offset);
			}
			byte[] stored = new byte[storedLen];
			in.readFully(stored);
			ready = EncryptedFile.decodeChunk(settings, stored, plainLen, offset);
			readyOff = 0;
			offset += plainLen;
		}
		return true;
	}

	public int read() throws IOException
	{
		return fill() ? ready[readyOff++] & 0xff : -1;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		if (!fill())
		{
			return -1;
		}
		int n = Math.min(len, ready.length - readyOff);
		System.arraycopy(ready, readyOff, b, off, n);
		readyOff += n;
		return n;
	}

	public void close() throws IOException
	{
		in.close();
	}
}
