package com.ixdaria.afc.cxp;

public class SettingException extends Exception
{
	public SettingException()
	{
	}

	public SettingException(String message)
	{
		super(message);
	}
}
