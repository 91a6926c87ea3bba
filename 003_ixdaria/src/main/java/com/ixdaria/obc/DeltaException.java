package com.ixdaria.obc;

import java.io.IOException;

/**
 * A delta of a file could not be made or applied.
 */
public class DeltaException extends IOException
{
	public DeltaException(String message)
	{
		super(message);
	}
}
