package com.ixdaria.obc;

import java.io.IOException;

/** Log entry that carries an increment for a long variable. */
class LogRecordCounter extends LogRecord {
    /** long whose relative value is required to be updated within the resource */
    long value;

    /**
     * Creates a LogRecordCounter with default 0 values for the fields and calls the respective constructor for a
     * LogRecord.
     */
    public LogRecordCounter(long lId, long lTimestamp, String sText) {
        this(lId, lTimestamp, sText, 0);
    }

    /**
     * Creates a new LogRecordCounter with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code>, and <code>lIncrement</code>
     * 
     * @param lId  identification number of the object
     * @param lTimestamp  time in which the record was written
     * @param sText  text that identifies the meaning of this record
     * @param lIncrement  number to add to the long identified by the object
     */
    public LogRecordCounter(long lId, long lTimestamp, String sText, long lIncrement) {
        super(lId, lTimestamp, sText);
        value = lIncrement;
    }

    /**
     * Returns the size in bytes required to serialize this record.
     * 
     * @return  the size in bytes required to serialize this record
     */
    int getSize() {
        int nHeaderSize = super.getSize();
        //a long for the increment to apply
        int nRecordSize = nHeaderSize + 8;
        return nRecordSize;
    }

    /** Returns the type of record */
    final byte getType() {
        return 4;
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
