package com.ixdaria.obcs;

/**
 * Debug switches of the scheduler: the "debug" marker file in the application home turns both on.
 */
public class LogSettings
{
    public static boolean debug = DebugLog.enabled;

    public static boolean verbose = DebugLog.enabled;
}
