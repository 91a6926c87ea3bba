package com.ixdaria.obc;

import java.io.IOException;

/**
 * Extended log entry class for RedoManagers. Contains the fields in a LogRecord but includes a code indicating the state and two extra
 * values.
 */
class LogRecordExtended extends LogRecord {
    /** A byte containing a series of flags to record the state of the entry */
    byte flags;

    /** Additional information to be recorded about the log entry */
    long position, entrySize;

    /**
     * Creates a new LogRecordExtended with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code>. The other fields will
     * be initialized to 0.
     */
    public LogRecordExtended(long lId, long lTimestamp, String sText) {
        this(lId, lTimestamp, sText, 0, (byte) 0, 0);
    }

    /**
     * Creates a new LogRecordExtended with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code>, <code>lPosition</code>
     * and <code>lSize</code>
     * 
     * @param lId  identification number of the record
     * @param lTimestamp  time at which the record was created
     * @param sText  text for the record
     * @param lPosition  stores the location of an entry
     * @param bFlag  byte containing flags to indicate the state of the entry
     * @param lSize  stores the size of an entry
     */
    public LogRecordExtended(long lId, long lTimestamp, String sText, long lPosition, byte bFlag, long lSize) {
        super(lId, lTimestamp, sText);
        position = lPosition;
        flags = bFlag;
        entrySize = lSize;
    }

    /** Returns the type of record */
    final byte getType() {
        return 23;
    }

    /**
     * Returns the size in bytes required to serialize this record.
     * 
     * @return  the size in bytes required to serialize this record
     */
    int getSize() {
        int nHeaderSize = super.getSize();
        //two longs and one byte for flags
        int nRecordSize = nHeaderSize + 8 + 1 + 8;
        return nRecordSize;
    }

    /**
     * Writes a serialized version of this record in the <code>DataOutput</code> from the file.
     * 
     * @param rf  <code>DataOutput</code>where the record will be serialized in the file.
     */
    void write(BufferedRandomAccessFile rf) throws IOException {
        super.write(rf);
        rf.writeLong(position);
        rf.writeByte(flags);
        rf.writeLong(entrySize);
    }
}
