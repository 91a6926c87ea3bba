/*
 * Turns a plain input into the chunked stored form. Each refill reads up to CHUNK_SIZE bytes,
 * encodes them with EncryptedFile.encodeChunk at their plain offset, and hands out one record
 * through the inherited ready buffer.
 */
package com.ixdaria.obc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file's data in the "alternate" (random access) stored form of EncryptedFile: chunks that
 * are each compressed and encrypted on their own. AlternateInputStream and EncryptedFile read it back.
 */
public class KeyedDecryptingStream extends CipherInputStream
{
	public KeyedDecryptingStream(InputStream in, final CryptoSettings settings, long totalSize)
	{
		super(totalSize);
		final InputStream plain = countInput(in);
		setEncoded(new ChunkedInputStream()
		{
			private final byte[] chunk = new byte[EncryptedFile.CHUNK_SIZE];
			private long offset = 0L;
			private boolean eof = false;

			protected boolean fill() throws IOException
			{
				// This loops until the buffer holds unread bytes, or returns false once the input
				// has ended.
				while (readyOff >= ready.length)
				{
					if (eof)
					{
						return false;
					}
					int len = 0;
					// The chunk is filled completely unless the input ends, so only the last
					// record can be shorter than CHUNK_SIZE.
					while (len < chunk.length)
					{
						int n = plain.read(chunk, len, chunk.length - len);
						if (n < 0)
						{
							eof = true;
							break;
						}
						len += n;
					}
					// A length of 0 only arises at the end of input. The loop then reaches the eof
					// return, so no empty record is made.
					if (len == 0)
					{
						continue;
					}
					byte[] stored = EncryptedFile.encodeChunk(settings, chunk, len, offset);
					// The 8 extra bytes are the two int headers: the plain length, then the stored
					// length.
					ByteArrayOutputStream bos = new ByteArrayOutputStream(stored.length + 8);
					DataOutputStream out = new DataOutputStream(bos);
					out.writeInt(len);
					out.writeInt(stored.length);
					out.write(stored);
					ready = bos.toByteArray();
					readyOff = 0;
					// The offset counts plain bytes, so the third chunk is encoded at 2 *
					// CHUNK_SIZE.
					offset += len;
				}
				return true;
			}

			public void close() throws IOException
			{
				plain.close();
			}
		});
	}
}
