/*
 * LotusExpt is the checked exception of the Lotus code. Each of its three nested subclasses has a
 * no-argument and a message constructor and can be caught apart from the base type.
 */
package com.ixdaria.afc.lotus;

public class LotusExpt extends Exception
{
	public LotusExpt()
	{
	}

	public LotusExpt(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public LotusExpt(String message, Throwable cause)
	{
		super(message, cause);
	}

	public static class DominoNotInstalled extends LotusExpt
	{
		public DominoNotInstalled()
		{
		}

		public DominoNotInstalled(String message)
		{
			super(message);
		}
	}

	public static class InvalidNotesIni extends LotusExpt
	{
		public InvalidNotesIni()
		{
		}

		public InvalidNotesIni(String message)
		{
			super(message);
		}
	}

	public static class NotesNotInstalled extends LotusExpt
	{
		public NotesNotInstalled()
		{
		}

		public NotesNotInstalled(String message)
		{
			super(message);
		}
	}
}
