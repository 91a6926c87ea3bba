/*
 * Stand-in for the commercial jscape SSH library: the session was disconnected.
 */
package com.jscape.inet.ssh;

import java.util.EventObject;

public class SshDisconnectedEvent extends EventObject
{
	public SshDisconnectedEvent(Object source)
	{
		super(source);
	}
}
