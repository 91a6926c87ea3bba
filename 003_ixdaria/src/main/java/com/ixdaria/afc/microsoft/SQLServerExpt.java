/*
 * Checked exception for SQL Server errors, with three nested subtypes whose no-argument
 * constructors inherit the message "Unspecified SQL exception". The two-argument form folds the
 * cause's message into the text but does not keep the cause itself.
 */
package com.ixdaria.afc.microsoft;

public class SQLServerExpt extends Exception
{
	public SQLServerExpt()
	{
		super("Unspecified SQL exception");
	}
	public SQLServerExpt(String sErrorMsg)
	{
		super(sErrorMsg);
	}
	public SQLServerExpt(String sExMsg, Throwable x)
	{
		// Example: "Load failed" with a cause whose message is "x" gives "Load failed x"; a cause
		// without a message adds "null".
		super(sExMsg + " " + x.getMessage());
	}

	public static class UnableToLoadLibrary extends SQLServerExpt
	{
		public UnableToLoadLibrary()
		{
		}

		public UnableToLoadLibrary(String message)
		{
			super(message);
		}

		/**
		 * Builds the joined message through the parent's two-argument constructor, so the cause
		 * itself is not kept.
		 */
		public UnableToLoadLibrary(String message, Throwable t)
		{
			super(message, t);
		}
	}

	public static class SQLServerNotInstalled extends SQLServerExpt
	{
		public SQLServerNotInstalled()
		{
		}

		public SQLServerNotInstalled(String message)
		{
			super(message);
		}
	}

	public static class SQLServerDBNotFoundExpt extends SQLServerExpt
	{
		public SQLServerDBNotFoundExpt()
		{
		}

		public SQLServerDBNotFoundExpt(String message)
		{
			super(message);
		}
	}
}
