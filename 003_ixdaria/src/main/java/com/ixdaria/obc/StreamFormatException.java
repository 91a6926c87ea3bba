package com.ixdaria.obc;

import java.io.IOException;

/** A backup stream is not in the format expected, e.g. when decrypted with the wrong key. */
public class StreamFormatException extends IOException
{
	public StreamFormatException(String message)
	{
		super(message);
	}
}
