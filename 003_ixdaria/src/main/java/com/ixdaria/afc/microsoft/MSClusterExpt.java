/*
 * Checked exception for cluster operations; catching MSClusterExpt also catches its subtype
 * UnableToLoadLibrary.
 */
package com.ixdaria.afc.microsoft;

public class MSClusterExpt extends Exception
{
	public MSClusterExpt()
	{
	}

	public MSClusterExpt(String message)
	{
		super(message);
	}

	public static class UnableToLoadLibrary extends MSClusterExpt
	{
		public UnableToLoadLibrary()
		{
		}

		public UnableToLoadLibrary(String message)
		{
			super(message);
		}
	}
}
