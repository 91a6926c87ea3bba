package com.ixdaria.afc;

/** The answer a user gave to a question. */
public class ResponseValue
{
	private final String value;

	public ResponseValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
