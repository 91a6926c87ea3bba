package com.ixdaria.obc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 32-byte (256-bit) digest for 256-bit keys.
 */
public class CipherEngine256 extends CipherEngineBase
{
	private final MessageDigest md;

	public CipherEngine256()
	{
		try
		{
			md = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getAlgorithm()
	{
		return "SHA-256";
	}

	public int getDigestLength()
	{
		return 32;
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
