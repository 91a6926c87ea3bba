package com.ixdaria.afc;

/**
 * An entry of a combo box: a value shown under a text.
 */
public class ComboItem
{
	private final int value;

	private final String text;

	public ComboItem(int value, String text)
	{
		this.value = value;
		this.text = text;
	}

	public int getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
