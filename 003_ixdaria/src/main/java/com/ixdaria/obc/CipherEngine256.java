package com.ixdaria.obc;

/**
 * 32-byte (256-bit) digest for 256-bit keys.
 */
public class CipherEngine256 extends MessageDigestEngine
{
	public CipherEngine256()
	{
		super("SHA-256", 32);
	}
}
