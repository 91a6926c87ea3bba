package com.ixdaria.obc;

import java.io.IOException;

/**
 * LogRecord that contains an additional flag.
 */
class LogRecordFlag extends LogRecord {
    /** flag recorded with the entry */
    boolean flag;

    /**
     * Creates a new LogRecord with the corresponding <code>lId</code>, <code>lTimestamp</code> and<code>sText</code> flag fields will be initialized
     * to false.
     */
    public LogRecordFlag(long lId, long lTimestamp, String sText) {
        this(lId, lTimestamp, sText, false);
    }

    /**
     * Creates a LogRecord with the corresponding <code>lId</code>, <code>lTimestamp</code> and <code>sText</code>.
     * 
     * @param lId  id number of the record
     * @param lTimestamp  date in which the record was created
     * @param sText  text that identifies the meaning of this record
     * @param bFlag  flag added to definition
     */
    public LogRecordFlag(long lId, long lTimestamp, String sText, boolean bFlag) {
        super(lId, lTimestamp, sText);
        flag = bFlag;
    }

    /**
     * Returns the size in bytes required to serialize this record.
     * 
     * @return  the size in bytes required to serialize this record
     */
    int getSize() {
        int nHeaderSize = super.getSize();
        int nRecordSize = nHeaderSize + 1;
        return nRecordSize;
    }

    /** Returns the type of record */
    final byte getType() {
        return 20;
    }

    /**
     * Writes a serialized version of this record in the <code>DataOutput</code> from the file.
     * 
     * @param rf  <code>DataOutput</code>where the record will be serialized in the file.
     */
    public void write(BufferedRandomAccessFile rf) throws IOException {
        super.write(rf);
        rf.writeBoolean(flag);
    }
}
