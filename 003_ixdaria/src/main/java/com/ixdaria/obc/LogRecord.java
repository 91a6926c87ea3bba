package com.ixdaria.obc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** Defines the basic information about a log entry. */
public abstract class LogRecord {
    /** redo manager of this record, if any */
    protected RedoManager manager = null;

    /** identification number of the record */
    private long sequenceNumber;

    /** date in which the record was created */
    private long timestampValue;

    /** text that identifies the meaning of this record */
    private String text;

    /** Indicates the type of record and the format in which the record was serialized */
    abstract byte getType();

    /** Returns the text that identifies the LogRecord */
    final String getText() {
        return this.text;
    }

    /**
     * Returns the size in bytes required to serialize this record.
     * 
     * @return  the size in bytes required to serialize this record
     */
    int getSize() {
        int nRecordSize;
        try {
            // magic byte, type byte, two longs and the UTF length header
            nRecordSize = 20 + text.getBytes("UTF8").length;
        } catch (UnsupportedEncodingException ev) {
            //change encoding and try again (the encoding of UTF8 might not be supported).
            nRecordSize = 20 + text.getBytes().length;
        }
        return nRecordSize;
    }

    /**
     * Creates a new LogRecord with the corresponding <code>lId</code>, <code>lTimestamp</code> and <code>sText</code>
     * 
     * @param lId  id number of the record
     * @param lTimestamp  date in which the record was created
     * @param sText  text that identifies the meaning of this record
     */
    LogRecord(long lId, long lTimestamp, String sText) {
        this.sequenceNumber = lId;
        this.timestampValue = lTimestamp;
        this.text = sText;
    }

    /**
     * Writes a serialized version of this record in the <code>DataOutput</code> from the file.
     * 
     * @param rf  <code>DataOutput</code>where the record will be serialized in the file.
     */
    void write(BufferedRandomAccessFile rf) throws IOException {
        rf.writeByte(85);
        rf.writeByte(getType());
        rf.writeLong(sequenceNumber);
        rf.writeLong(timestampValue);
        rf.writeUTF(text);
    }
}
