package com.ixdaria.ani.util;

public class UtilException extends Exception
{
	public UtilException()
	{
	}

	public UtilException(String message)
	{
		super(message);
	}
}
