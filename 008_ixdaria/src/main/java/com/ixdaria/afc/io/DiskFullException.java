package com.ixdaria.afc.io;

import java.io.IOException;

/** A write failed because the disk is full. */
public class DiskFullException extends IOException
{
	public DiskFullException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
