/*
 * Checked exceptions for Exchange backup work: catching the base covers every failure, and each
 * nested subclass names one cause and carries only an optional message.
 */
package com.ixdaria.afc.microsoft;

public class MSExchangeExpt extends Exception
{
	public MSExchangeExpt()
	{
	}

	public MSExchangeExpt(String message)
	{
		super(message);
	}

	/**
	 * Thrown when System.loadLibrary fails with UnsatisfiedLinkError; the message is the library
	 * name and the error text.
	 */
	public static class ExchangeFailLoadNativeDll extends MSExchangeExpt
	{
		public ExchangeFailLoadNativeDll()
		{
		}

		public ExchangeFailLoadNativeDll(String message)
		{
			super(message);
		}
	}

	/**
	 * Thrown when the installed Exchange version reads as null or empty.
	 */
	public static class ExchangeNotInstalled extends MSExchangeExpt
	{
		public ExchangeNotInstalled()
		{
		}

		public ExchangeNotInstalled(String message)
		{
			super(message);
		}
	}

	public static class ExchangeVersionMismatch extends MSExchangeExpt
	{
		public ExchangeVersionMismatch()
		{
		}

		public ExchangeVersionMismatch(String message)
		{
			super(message);
		}
	}

	public static class ExchangeVersionNotSupportExpt extends MSExchangeExpt
	{
		public ExchangeVersionNotSupportExpt()
		{
		}

		public ExchangeVersionNotSupportExpt(String message)
		{
			super(message);
		}
	}

	/**
	 * Thrown when loading is refused with a SecurityException; unrelated to the package's
	 * top-level UnableToLoadLibrary.
	 */
	public static class UnableToLoadLibrary extends MSExchangeExpt
	{
		public UnableToLoadLibrary()
		{
		}

		public UnableToLoadLibrary(String message)
		{
			super(message);
		}
	}

	public static class PowerShellRemoteException extends MSExchangeExpt
	{
		public PowerShellRemoteException()
		{
		}

		public PowerShellRemoteException(String message)
		{
			super(message);
		}
	}
}
