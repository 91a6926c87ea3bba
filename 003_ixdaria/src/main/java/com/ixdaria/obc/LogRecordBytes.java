package com.ixdaria.obc;

import java.io.IOException;

/** Log entry that carries a section of a byte array. */
class LogRecordBytes extends LogRecord {
    /** array of bytes where the new information will be written to */
    byte[] data;

    /** starting point in <code>data</code> where the byte array should be written */
    int offset;

    /** number of bytes in <code>data</code> that must be written into the resource */
    int length;

    /** id of the resource in which the old data has been copied */
    long id;

    /**
     * Creates a LogRecordBytes with default 0 values for the fields and calls the respective constructor for a
     * LogRecord.
     */
    public LogRecordBytes(long lId, long lTimestamp, String sText) {
        this(lId, lTimestamp, sText, 0, new byte[0], 0, 0);
    }

    /**
     * Creates a new LogRecordBytes with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code>, and <code>abData</code>
     * 
     * @param lId  identification number of the object
     * @param lTimestamp  time in which the record was written
     * @param sText  text that identifies the meaning of this record
     * @param lChangeId  identification number of the backup bytes array
     * @param abData  bytes with the information of the change
     * @param nOffset  offset where the bytes must start been written in the resource
     * @param nLength  number of bytes to read from <code>abData</code>
     */
    public LogRecordBytes(long lId, long lTimestamp, String sText, long lChangeId, byte[] abData, int nOffset, int nLength) {
        super(lId, lTimestamp, sText);
        id = lChangeId;
        data = abData;
        offset = nOffset;
        length = nLength;
    }

    /**
     * Returns the size in bytes required to serialize this record.
     * 
     * @return  the size in bytes required to serialize this record
     */
    int getSize() {
        int nHeaderSize = super.getSize();
        //a long for changeID, an int for the offset and one for the length of the array.
        int nRecordSize = nHeaderSize + 8 + 4 + data.length + 4 + 4;
        return nRecordSize;
    }

    /** Returns the type of record */
    final byte getType() {
        return 6;
    }

    /**
     * Writes a serialized version of this record in the <code>DataOutput</code> from the file.
     * 
     * @param rf  <code>DataOutput</code>where the record will be serialized in the file.
     */
    public void write(BufferedRandomAccessFile rf) throws IOException {
        super.write(rf);
        rf.writeLong(id);
        rf.writeInt(offset);
        rf.writeInt(length);
        rf.write(data, offset, length);
    }
}
