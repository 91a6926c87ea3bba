package com.ixdaria.obc;

/**
 * The checksum or delta data is broken.
 */
public class DeltaCorruptException extends DeltaException
{
	public DeltaCorruptException(String message)
	{
		super(message);
	}
}
