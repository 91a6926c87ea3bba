package com.ixdaria.obcs;

/**
 * Switches of the client's commands (system property <code>com.ixdaria.obcs.CommandConfig.debug</code>).
 */
public class CommandConfig
{
	public static final boolean DEBUG = Boolean.getBoolean("com.ixdaria.obcs.CommandConfig.debug");
}
