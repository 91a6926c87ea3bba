package com.ixdaria.obc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cipher key digest backed by a JDK MessageDigest (CipherEngine128: MD5, CipherEngine256: SHA-256).
 */
public abstract class MessageDigestEngine extends CipherEngineBase
{
	private final String algorithm;
	private final int digestLength;
	private final MessageDigest md;

	protected MessageDigestEngine(String algorithm, int digestLength)
	{
		this.algorithm = algorithm;
		this.digestLength = digestLength;
		try
		{
			md = MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public int getDigestLength()
	{
		return digestLength;
	}

	public void update(byte b)
	{
		md.update(b);
	}

	@Override
	public void update(byte[] in, int offset, int len)
	{
		md.update(in, offset, len);
	}

	public int digestTo(byte[] out, int offset)
	{
		byte[] d = md.digest();
		System.arraycopy(d, 0, out, offset, d.length);
		return d.length;
	}

	public void reset()
	{
		md.reset();
	}
}
