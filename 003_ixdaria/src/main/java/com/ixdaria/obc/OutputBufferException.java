package com.ixdaria.obc;

/**
 * The output buffer given to a cipher engine is too short for its result.
 */
public class OutputBufferException extends CryptoException
{
	public OutputBufferException(String message)
	{
		super(message);
	}
}
