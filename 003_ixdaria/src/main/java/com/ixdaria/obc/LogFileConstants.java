package com.ixdaria.obc;

/** Contains several Debug Flags used to monitor the state of the Log File System. */
public interface LogFileConstants {
    /** True if LFS debugging should be enabled */
    public static boolean lfsDebug = Platform.debugEnabled && System.getProperty("com.ixdaria.afc.io.lfs.debug") == null ? true : "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.io.lfs.debug"));

    /** True if advanced lfs token debugging is desired. */
    public static boolean lfsTokenDebug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.io.lfs.tokendebug"));

    /** True if we are debugging the freeze operations of BufferedRandomAccessFile */
    public static boolean freezeDebug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.io.BufferedRandomAccessFile.freeze.debug"));
}
