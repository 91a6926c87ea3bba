package com.ixdaria.obc;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * The "alternate" stored form: compressed, then encrypted with a cipher keyed by the digest of the
 * key itself and an IV from offset 0, so that the same data always gives the same bytes.
 * AlternateInputStream reads it back.
 */
public class KeyedDecryptingStream extends CipherInputStream
{
	public KeyedDecryptingStream(InputStream in, CryptoSettings settings, long totalSize) throws CryptoException, CryptoInitException, InvalidKeyException, NoSuchAlgorithmException
	{
		super(in, settings.createEncryptor(settings.getKey(), 0L), totalSize, settings.getCompression());
	}
}
