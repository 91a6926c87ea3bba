package com.ixdaria.obcs;

/**
 * Switches of the running scheduler. runImmediately (system property
 * "obcs.runImmediately") lets each report run once at start-up without waiting for its time.
 */
public class RuntimeFlags
{
	public static boolean runImmediately = Boolean.getBoolean("obcs.runImmediately");
}
