package com.ixdaria.obcs;

import java.util.EventObject;

/**
 * A line of output of a child process, or its end; toString gives the text.
 */
public class ProcessEvent extends EventObject
{
	private final Object data;

	public ProcessEvent(Object source, Object data)
	{
		super(source);
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}

	public String toString()
	{
		return String.valueOf(data);
	}
}
