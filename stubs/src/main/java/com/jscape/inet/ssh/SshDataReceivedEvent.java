/*
 * Stand-in for the commercial jscape SSH library: a piece of text sent by the remote shell.
 */
package com.jscape.inet.ssh;

import java.util.EventObject;

public class SshDataReceivedEvent extends EventObject
{
	private final String data;

	public SshDataReceivedEvent(Object source, String data)
	{
		super(source);
		this.data = data;
	}

	public String getData()
	{
		return data;
	}
}
