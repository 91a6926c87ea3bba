package com.ixdaria.cloudbacko;

import java.io.IOException;

/**
 * A read from a restore source asked for data the source does not have (bad position or size).
 */
public class ReadException extends IOException
{
	public ReadException(String message)
	{
		super(message);
	}
}
