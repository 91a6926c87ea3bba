package com.ixdaria.obc;

/**
 * The version of this build (the one the client sends to the server as "ver").
 */
public class BuildInfo
{
	public static final String VERSION = "29.0.0";
}
