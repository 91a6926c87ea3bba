package com.ixdaria.ani.util;

/** A failure of the native file and system utilities. */
public class UtilException extends Exception
{
	public UtilException()
	{
	}

	public UtilException(String message)
	{
		super(message);
	}

	/** Windows refused a sign-in because of a restriction on the account (logon hours, workstations ...). */
	public static class AccountRestrictionException extends UtilException
	{
		public AccountRestrictionException()
		{
		}

		public AccountRestrictionException(String message)
		{
			super(message);
		}
	}

	/** Encrypted data that needs another key than the ones given. */
	public static class NeedMoreKeyException extends UtilException
	{
		public NeedMoreKeyException()
		{
		}

		public NeedMoreKeyException(String message)
		{
			super(message);
		}
	}

	/** Data that should be gzip compressed and is not. */
	public static class NotInGZIPFormatException extends UtilException
	{
		public NotInGZIPFormatException()
		{
		}

		public NotInGZIPFormatException(String message)
		{
			super(message);
		}
	}
}
