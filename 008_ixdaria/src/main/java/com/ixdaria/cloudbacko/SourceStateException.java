package com.ixdaria.cloudbacko;

/**
 * A restore source or stream is in a state it can't go on from (missing index, unexpected
 * chunk, failed read). Unchecked: it passes through the stream's read methods.
 */
public class SourceStateException extends RuntimeException
{
	public SourceStateException(String message)
	{
		super(message);
	}

	public SourceStateException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
