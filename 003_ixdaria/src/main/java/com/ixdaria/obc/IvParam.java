package com.ixdaria.obc;

import javax.crypto.spec.IvParameterSpec;

/**
 * Initialisation vector of a cipher: len bytes of iv from offset.
 */
public class IvParam extends IvParameterSpec implements CipherParamSpec
{
	public IvParam(byte[] iv)
	{
		super(iv);
	}

	public IvParam(byte[] iv, int offset, int len)
	{
		super(iv, offset, len);
	}
}
