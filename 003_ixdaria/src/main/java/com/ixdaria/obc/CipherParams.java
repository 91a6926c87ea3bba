package com.ixdaria.obc;

/**
 * Encoded algorithm parameters handed to a cipher engine at initialisation.
 */
public class CipherParams
{
	private final byte[] encoded;

	public CipherParams(byte[] encoded)
	{
		this.encoded = encoded;
	}

	public byte[] getEncoded()
	{
		return encoded;
	}
}
