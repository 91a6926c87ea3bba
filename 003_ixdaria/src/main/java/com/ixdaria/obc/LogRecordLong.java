package com.ixdaria.obc;

import java.io.IOException;

/**
 * LogRecord that includes an additional long value.
 */
class LogRecordLong extends LogRecord {
    /** long value recorded with the entry */
    long value;

    /**
     * Creates a new LogRecordLong with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code> .
     */
    public LogRecordLong(long lId, long lTimestamp, String sText) {
        this(lId, lTimestamp, sText, 0);
    }

    /**
     * Creates a new LogRecordLong with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code>, <code>lValue</code>
     * 
     * @param lId  id number of the object
     * @param lTimestamp  time in which the record was written
     * @param sText  text that identifies the meaning of this record
     * @param lValue  value that will be assigned to the field
     */
    public LogRecordLong(long lId, long lTimestamp, String sText, long lValue) {
        super(lId, lTimestamp, sText);
        value = lValue;
    }

    /**
     * Returns the size in bytes required to serialize this record.
     * 
     * @return  the size in bytes required to serialize this record
     */
    int getSize() {
        int nHeaderSize = super.getSize();
        //a long for value
        int nRecordSize = nHeaderSize + 8;
        return nRecordSize;
    }

    /** Returns the type of record */
    final byte getType() {
        return 5;
    }

    /**
     * Writes a serialized version of this record in the <code>DataOutput</code> from the file.
     * 
     * @param rf  <code>DataOutput</code>where the record will be serialized in the file.
     */
    public void write(BufferedRandomAccessFile rf) throws IOException {
        super.write(rf);
        rf.writeLong(value);
    }
}
