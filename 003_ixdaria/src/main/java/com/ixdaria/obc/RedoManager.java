package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;

import java.io.File;

public class RedoManager {
    private static LruMap defaultSink = new UnboundedLruMap();

    /** Debug logger, started only when LFS debugging is enabled. */
    public static RotatingLogger logger;

    private static long lastFlushTime, flushCount;
    private static long rotationCount, errorCount;
    private static long recordCount, writeCount;
    private static long syncCount, resetCount, ioCount;

    /**
     * Creates a RedoManager that will write debug output to the default Debug File
     */
    public RedoManager() {
        this(new File("LFSDebug.txt"));
    }

    /**
     * Initializes a RedoManager.
     * 
     * @param fDebugFile  reference to the file where the log data will be written (if debug optimizations of the LFS are True)
     */
    public RedoManager(File fDebugFile) {
        if (LogFileConstants.lfsDebug) {
            logger = new RotatingLogger(fDebugFile, 5 * 1024 * 1024, 20, 10000);
            if (LogFileConstants.lfsDebug) System.out.println("[" + Thread.currentThread().getName() + "] " + DebugUtil.getLogPrefix()
                    + "[RedoManager] Starting logger with file " + fDebugFile.getAbsolutePath());
            Thread thread = new Thread(logger);
            thread.start();
        }
    }
}
