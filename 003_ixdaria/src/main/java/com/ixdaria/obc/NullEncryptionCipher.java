package com.ixdaria.obc;

/**
 * Cipher that leaves the data unchanged. Used when
 * encryption is not wanted.
 */
public class NullEncryptionCipher extends CipherWrapper
{
	/**
	 * Wraps a NullCipherEngine under the name "NULL"; the second argument is null.
	 */
	public NullEncryptionCipher()
	{
		super(new NullCipherEngine(), null, "NULL");
	}
}
