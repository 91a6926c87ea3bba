/*
 * Stand-in for the commercial jscape SSH library: the session was connected.
 */
package com.jscape.inet.ssh;

import java.util.EventObject;

public class SshConnectedEvent extends EventObject
{
	public SshConnectedEvent(Object source)
	{
		super(source);
	}
}
