package com.ixdaria.obc;

/**
 * 16-byte (128-bit) digest for 128-bit keys.
 */
public class CipherEngine128 extends MessageDigestEngine
{
	public CipherEngine128()
	{
		super("MD5", 16);
	}
}
