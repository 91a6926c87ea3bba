/*
 * Checked exception, unrelated to MSExchangeExpt.UnableToLoadLibrary despite the shared name.
 */
package com.ixdaria.afc.microsoft;

public class UnableToLoadLibrary extends Exception
{
	public UnableToLoadLibrary()
	{
	}

	public UnableToLoadLibrary(String message)
	{
		super(message);
	}
}
