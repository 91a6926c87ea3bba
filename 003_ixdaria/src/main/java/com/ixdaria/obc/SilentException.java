package com.ixdaria.obc;

import java.io.IOException;

/** A failure whose message is logged only when debugging; it is retried without notice. */
public class SilentException extends IOException
{
	public SilentException(String message)
	{
		super(message);
	}
}
