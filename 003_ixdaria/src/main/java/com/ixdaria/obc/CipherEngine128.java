package com.ixdaria.obc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 16-byte (128-bit) digest for 128-bit keys.
 */
public class CipherEngine128 extends CipherEngineBase
{
	private final MessageDigest md;

	public CipherEngine128()
	{
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getAlgorithm()
	{
		return "MD5";
	}

	public int getDigestLength()
	{
		return 16;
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
