package com.ixdaria.obc;

/**
 * Switches read once from system properties when the class loads.
 */
public class SystemFlags
{
	/** Stop waiting for the output of an ended command after about 15 seconds. */
	public static final boolean LIMIT_STREAM_DRAIN = Boolean.getBoolean("com.ixdaria.obc.SystemFlags.LIMIT_STREAM_DRAIN");

	/** Do not report read failures of a command's output streams. */
	public static final boolean SUPPRESS_STREAM_ERRORS = Boolean.getBoolean("com.ixdaria.obc.SystemFlags.SUPPRESS_STREAM_ERRORS");
}
