package com.ixdaria.obc;

/**
 * Base of the digests that turn a key string or a file name into cipher key bytes
 * (CipherEngine128: 16 bytes, CipherEngine256: 32 bytes, Sha384Digest, Sha512Digest).
 */
public abstract class CipherEngineBase
{
	public abstract String getAlgorithm();

	public abstract int getDigestLength();

	public abstract void update(byte b);

	public void update(byte[] in, int offset, int len)
	{
		for (int i = 0; i < len; i++)
		{
			update(in[offset + i]);
		}
	}

	/**
	 * Writes the digest to out from offset and resets the state. Returns the digest length.
	 */
	public abstract int digestTo(byte[] out, int offset);

	public abstract void reset();
}
