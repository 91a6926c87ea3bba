/*
 * Stand-in for the commercial jscape SSH library's transport settings.
 */
package com.jscape.inet.ssh.transport;

public class TransportConfiguration
{
	private final AlgorithmFactory algorithmFactory = new AlgorithmFactory();

	public AlgorithmFactory getAlgorithmFactory()
	{
		return algorithmFactory;
	}
}
