package com.ixdaria.obc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** Contains the fields in a LogRecord but includes a mode field */
class LogRecordWithMode extends LogRecord {
    /** the mode for which the resource was opened */
    String mode;

    /**
     * Creates a new LogRecordWithMode with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code>. Sets by default the mode
     * to "rw".
     */
    public LogRecordWithMode(long lId, long lTimestamp, String sText) {
        this(lId, lTimestamp, sText, "rw");
    }

    /**
     * Creates a new LogRecordWithMode with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code> and <code>sMode</code>
     * 
     * @param lId  identification number of the record
     * @param lTimestamp  time at which the record was created
     * @param sText  text for the record
     * @param sMode  mode with which the resource was opened
     */
    public LogRecordWithMode(long lId, long lTimestamp, String sText, String sMode) {
        super(lId, lTimestamp, sText);
        mode = sMode;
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
            nRecordSize = nHeaderSize + 2 + mode.getBytes("UTF8").length;
        } catch (UnsupportedEncodingException ev) {
            //change encoding and try again (the encoding of UTF8 might not be supported).
            nRecordSize = nHeaderSize + 2 + mode.getBytes().length;
        }
        return nRecordSize;
    }

    /** Returns the type of record */
    final byte getType() {
        return 22;
    }

    /**
     * Writes a serialized version of this record in the <code>DataOutput</code> from the file.
     * 
     * @param rf  <code>DataOutput</code>where the record will be serialized in the file.
     */
    public void write(BufferedRandomAccessFile rf) throws IOException {
        super.write(rf);
        rf.writeUTF(mode);
    }
}
