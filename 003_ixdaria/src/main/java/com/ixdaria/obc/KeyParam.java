package com.ixdaria.obc;

import javax.crypto.spec.SecretKeySpec;

/**
 * Secret key of a cipher, made from the digest of a key string or of a file name. The digest
 * (16, 32 or 64 bytes) is cut to the longest key length that the algorithm takes.
 */
public class KeyParam extends SecretKeySpec
{
	public KeyParam(byte[] key, String algorithm)
	{
		super(key, 0, fitLength(key.length, algorithm), algorithm);
	}

	static int fitLength(int len, String algorithm)
	{
		if ("AES".equals(algorithm) || "Twofish".equals(algorithm))
		{
			return len >= 32 ? 32 : (len >= 24 ? 24 : len);
		}
		if ("Blowfish".equals(algorithm))
		{
			return Math.min(len, 56);
		}
		if ("DESede".equals(algorithm))
		{
			return len >= 24 ? 24 : len;
		}
		if ("IDEA".equals(algorithm))
		{
			return Math.min(len, 16);
		}
		return len;
	}
}
