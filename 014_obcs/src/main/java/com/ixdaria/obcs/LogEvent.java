package com.ixdaria.obcs;

import java.util.EventObject;

/**
 * A line of a child program's output, or its end, as an AbstractListener hears it; toString gives
 * the text.
 */
public class LogEvent extends EventObject
{
	private final String text;

	public LogEvent(Object source, String text)
	{
		super(source);
		this.text = text;
	}

	public String toString()
	{
		return text;
	}
}
