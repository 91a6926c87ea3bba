package com.ixdaria.afc.cxp;

/** A setting used wrongly by the program itself. */
public class SettingRuntimeException extends RuntimeException
{
	public SettingRuntimeException(String message)
	{
		super(message);
	}

	/** An argument that a setting cannot take, such as a null name. */
	public static class InvalidValueExpt extends SettingRuntimeException
	{
		public InvalidValueExpt(String message)
		{
			super(message);
		}
	}
}
