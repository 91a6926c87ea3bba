package com.ixdaria.afc.util;

/** Encodes a secret for handing on (see StringEncryptor). */
public class CryptoUtil
{
	public static String encode(String secret)
	{
		return StringEncryptor.encrypt(secret);
	}
}
