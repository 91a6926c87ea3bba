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
		setEncoded(new InputStream()
		{
			private final byte[] chunk = new byte[EncryptedFile.CHUNK_SIZE];
			private long offset = 0L;
			private byte[] ready = new byte[0];
			private int readyOff = 0;
			private boolean eof = false;

			private boolean fill() throws IOException
			{
				while (readyOff >= ready.length)
				{
					if (eof)
					{
						return false;
					}
					int len = 0;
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
					if (len == 0)
					{
						continue;
					}
					byte[] stored = EncryptedFile.encodeChunk(settings, chunk, len, offset);
					ByteArrayOutputStream bos = new ByteArrayOutputStream(stored.length + 8);
					DataOutputStream out = new DataOutputStream(bos);
					out.writeInt(len);
					out.writeInt(stored.length);
					out.write(stored);
					ready = bos.toByteArray();
					readyOff = 0;
					offset += len;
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
				plain.close();
			}
		});
	}
}
