package com.ixdaria.cloudbacko;

import java.io.IOException;

/**
 * A restore source could not be read with any of its keys.
 */
public class SourceOpenException extends IOException
{
	public SourceOpenException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
