/*
 * Checked exception for Exchange mail operations, with six nested subtypes that add nothing but
 * their own class, so a caller tells the failures apart by type alone. Each subtype extends the
 * outer class, so one catch of MSExMessageExpt takes them all, and a catch for a subtype has to
 * come before it. Every class has a no-message constructor and a message constructor.
 */
package com.ixdaria.afc.microsoft;

public class MSExMessageExpt extends Exception
{
	public MSExMessageExpt()
	{
	}

	public MSExMessageExpt(String message)
	{
		super(message);
	}

	public static class DatabaseNotActiveExpt extends MSExMessageExpt
	{
		public DatabaseNotActiveExpt()
		{
		}

		public DatabaseNotActiveExpt(String message)
		{
			super(message);
		}
	}

	public static class PublicFolderNotActiveExpt extends MSExMessageExpt
	{
		public PublicFolderNotActiveExpt()
		{
		}

		public PublicFolderNotActiveExpt(String message)
		{
			super(message);
		}
	}

	public static class RestoreDatabaseNotAvailableExpt extends MSExMessageExpt
	{
		public RestoreDatabaseNotAvailableExpt()
		{
		}

		public RestoreDatabaseNotAvailableExpt(String message)
		{
			super(message);
		}
	}

	public static class ServerNotFoundExpt extends MSExMessageExpt
	{
		public ServerNotFoundExpt()
		{
		}

		public ServerNotFoundExpt(String message)
		{
			super(message);
		}
	}

	public static class StgFileAlreadyExistsExpt extends MSExMessageExpt
	{
		public StgFileAlreadyExistsExpt()
		{
		}

		public StgFileAlreadyExistsExpt(String message)
		{
			super(message);
		}
	}

	public static class UserNotFoundExpt extends MSExMessageExpt
	{
		public UserNotFoundExpt()
		{
		}

		public UserNotFoundExpt(String message)
		{
			super(message);
		}
	}
}
