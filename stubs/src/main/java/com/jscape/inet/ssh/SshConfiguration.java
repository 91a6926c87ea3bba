/*
 * Stand-in for the commercial jscape SSH library's session configuration.
 */
package com.jscape.inet.ssh;

import com.jscape.inet.ssh.transport.TransportConfiguration;

public class SshConfiguration
{
	private final TransportConfiguration transportConfiguration = new TransportConfiguration();

	public TransportConfiguration getTransportConfiguration()
	{
		return transportConfiguration;
	}
}
