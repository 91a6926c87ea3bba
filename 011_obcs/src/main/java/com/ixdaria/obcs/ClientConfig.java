package com.ixdaria.obcs;

/**
 * Switches of the client (system property <code>com.ixdaria.obcs.ClientConfig.debug</code>).
 */
public class ClientConfig
{
	public static final boolean DEBUG = Boolean.getBoolean("com.ixdaria.obcs.ClientConfig.debug");
}
