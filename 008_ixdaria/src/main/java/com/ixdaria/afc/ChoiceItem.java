package com.ixdaria.afc;

/** One numbered option of a console choice list: the key typed to pick it and its text. */
public class ChoiceItem
{
	private final String key;
	private final String text;

	public ChoiceItem(String key, String text)
	{
		this.key = key;
		this.text = text;
	}

	public String getKey()
	{
		return key;
	}

	public String getText()
	{
		return text;
	}

	public String toString()
	{
		return key + ". " + text;
	}
}
