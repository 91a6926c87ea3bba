package com.ixdaria.obc;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Reads back the "alternate" stored form written through KeyedDecryptingStream: decrypts with the
 * key's own cipher, then uncompresses.
 */
public class AlternateInputStream extends FilterInputStream
{
	public AlternateInputStream(InputStream in, CryptoSettings settings) throws CryptoException, CryptoInitException, InvalidKeyException, NoSuchAlgorithmException, IOException
	{
		super(decode(in, settings));
	}

	private static InputStream decode(InputStream in, CryptoSettings settings) throws CryptoException, CryptoInitException, InvalidKeyException, NoSuchAlgorithmException, IOException
	{
		InputStream result = in;
		if (!settings.isNoCipher())
		{
			result = new CipherStream(result, settings.createDecryptor(settings.getKey(), 0L));
		}
		if (!settings.isNoCompression())
		{
			result = new DecodingInputStream(result);
		}
		return result;
	}
}
