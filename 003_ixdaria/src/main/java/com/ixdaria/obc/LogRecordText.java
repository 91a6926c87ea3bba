package com.ixdaria.obc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** Traditional log entry class for RedoManagers. */
class LogRecordText extends LogRecord {
    /** value that will be assigned to the field */
    String value;

    /**
     * Creates a new LogRecordText with the corresponding <code>lId</code>, <code>lTimestamp</code> and <code>sText</code>. Sets by default the value
     * to "NOT_INIT"
     */
    public LogRecordText(long lId, long lTimestamp, String sText) {
        this(lId, lTimestamp, sText, "NOT_INIT");
    }

    /**
     * Creates a new LogRecordText with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code> and <code>sValue</code>
     * 
     * @param lId  identification number of the record
     * @param lTimestamp  time at which the record was created
     * @param sText  text for the record
     * @param sValue  value that will be assigned to the field
     */
    public LogRecordText(long lId, long lTimestamp, String sText, String sValue) {
        super(lId, lTimestamp, sText);
        value = sValue;
    }

    /**
     * Returns the size in bytes required to serialize this record.
     * 
     * @return  the size in bytes required to serialize this record
     */
    int getSize() {
        int nHeaderSize = super.getSize();
        int nRecordSize;
        try {
            nRecordSize = nHeaderSize + 2 + value.getBytes("UTF8").length;
        } catch (UnsupportedEncodingException ev) {
            //change encoding and try again (the encoding of UTF8 might not be supported).
            nRecordSize = nHeaderSize + 2 + value.getBytes().length;
        }
        return nRecordSize;
    }

    /** Returns the type of record */
    final byte getType() {
        return 3;
    }

    /**
     * Writes a serialized version of this record in the <code>DataOutput</code> from the file.
     * 
     * @param rf  <code>DataOutput</code>where the record will be serialized in the file.
     */
    public void write(BufferedRandomAccessFile rf) throws IOException {
        super.write(rf);
        rf.writeUTF(value);
    }
}
