package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes its input through a cipher (e.g. a decryptor from CryptoSettings). A cipher that refuses
 * the end of the data (wrong key, broken padding) fails the read with an IOException.
 */
public class CipherStream extends ChunkedInputStream
{
	private final InputStream in;
	private final CipherWrapper cipher;
	private final byte[] chunk = new byte[0x8000];
	private boolean finished = false;

	public CipherStream(InputStream in, CipherWrapper cipher)
	{
		this.in = in;
		this.cipher = cipher;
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
				finished = true;
				try
				{
					ready = cipher == null ? new byte[0] : cipher.doFinal();
				}
				catch (CryptoException e)
				{
					throw new IOException(e.getMessage(), e);
				}
			}
			else
			{
				ready = cipher == null ? java.util.Arrays.copyOf(chunk, n) : cipher.update(chunk, 0, n);
			}
			readyOff = 0;
		}
		return true;
	}

	public void close() throws IOException
	{
		in.close();
	}
}
