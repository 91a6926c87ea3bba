/*
 * Pulls chunks from the stream one at a time and places each decoded chunk in the buffer that
 * ChunkedInputStream reads from. A chunk is two ints, the plain length and the stored length,
 * followed by the stored bytes. The offset counts plain bytes so far and is passed to the decoder
 * with each chunk.
 */
package com.ixdaria.obc;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads back the "alternate" stored form (chunks written by KeyedDecryptingStream, see
 * EncryptedFile) from the start: each chunk is decrypted and uncompressed in turn.
 */
public class AlternateInputStream extends ChunkedInputStream
{
	private final DataInputStream in;
	private final CryptoSettings settings;
	private long offset = 0L;
	private boolean eof = false;

	public AlternateInputStream(InputStream in, CryptoSettings settings)
	{
		this.in = new DataInputStream(in);
		this.settings = settings;
	}

	protected boolean fill() throws IOException
	{
		// Loops until the buffer holds unread bytes, so a chunk that decodes to no bytes is
		// skipped.
		while (readyOff >= ready.length)
		{
			if (eof)
			{
				return false;
			}
			int plainLen;
			try
			{
				// End of stream here, at a chunk boundary, is the normal end. An end inside a
				// header or body surfaces as EOFException.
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

	public void close() throws IOException
	{
		in.close();
	}
}
