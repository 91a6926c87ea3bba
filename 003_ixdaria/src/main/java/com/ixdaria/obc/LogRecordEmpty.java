package com.ixdaria.obc;

/**
 * Log entry that only contains header information.
 */
class LogRecordEmpty extends LogRecord {
    /**
     * Creates a LogRecordEmpty with the corresponding <code>lId</code>, <code>lTimestamp</code> and <code>sText</code>
     * 
     * @param lId  identification number of the record
     * @param lTimestamp  date in which the record was created
     * @param sText  text that identifies the meaning of this record
     */
    public LogRecordEmpty(long lId, long lTimestamp, String sText) {
        super(lId, lTimestamp, sText);
    }

    /** Returns the type of record */
    final byte getType() {
        return 7;
    }
}
