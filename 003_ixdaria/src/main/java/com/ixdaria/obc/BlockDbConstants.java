/*
 * Log switches read once from system properties when the interface initializes, plus the magic
 * prefix that FileHeader writes first and checks on parse.
 */
package com.ixdaria.obc;

/**
 * @exclude Constants in block based database operation.
 */
public interface BlockDbConstants {
    final String DEBUG_PROPERTY = System.getProperty("com.ixdaria.afc.db.bdb.BlockDB.debug");

    /**
     * Only the text true, in any letter case, turns a flag on; an unset property yields null,
     * which equalsIgnoreCase treats as false.
     */
    final boolean debug = "true".equalsIgnoreCase(DEBUG_PROPERTY);

    final String INFO_PROPERTY = System.getProperty("com.ixdaria.afc.db.bdb.BlockDB.info");

    /**
     * Debug also enables info and change, while performance stays independent of debug.
     */
    final boolean info = debug || "true".equalsIgnoreCase(INFO_PROPERTY);

    final String CHANGE_PROPERTY = System.getProperty("com.ixdaria.afc.db.bdb.BlockDB.change");

    final boolean change = debug || "true".equalsIgnoreCase(CHANGE_PROPERTY);

    final String PERFORMANCE_PROPERTY = System
            .getProperty("com.ixdaria.afc.db.bdb.BlockDB.performance");

    final boolean performance = "true".equalsIgnoreCase(PERFORMANCE_PROPERTY);

    byte[] MAGIC = "IxdariaBDB".getBytes();

    byte[] DIGITS = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39 };

    int DIGITS_LENGTH = DIGITS.length;
}
