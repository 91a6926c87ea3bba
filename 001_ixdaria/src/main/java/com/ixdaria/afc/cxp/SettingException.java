package com.ixdaria.afc.cxp;

/** A setting that cannot be read or used. */
public class SettingException extends Exception
{
	public SettingException()
	{
	}

	public SettingException(String message)
	{
		super(message);
	}

	/** A value was asked for as another type than it was stored with (or is missing). */
	public static class InvalidValueTypeExpt extends SettingException
	{
		public InvalidValueTypeExpt(String message)
		{
			super(message);
		}
	}
}
