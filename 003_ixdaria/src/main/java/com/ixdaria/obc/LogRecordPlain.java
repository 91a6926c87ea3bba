package com.ixdaria.obc;

import java.io.IOException;

/**
 * Identical to a {@link LogRecord} except for the type written in the file.
 */
class LogRecordPlain extends LogRecord {
    /**
     * Creates a new LogRecordPlain with the corresponding <code>lId</code>, <code>lTimestamp</code> and<code>sText</code>
     * 
     * @param lId  id number of the record
     * @param lTimestamp  date in which the record was created
     * @param sText  text that identifies the meaning of this record
     */
    public LogRecordPlain(long lId, long lTimestamp, String sText) {
        super(lId, lTimestamp, sText);
    }

    /** Returns the type of record */
    final byte getType() {
        return 25;
    }

    /**
     * Writes a serialized version of this record in the <code>DataOutput</code> from the file.
     * 
     * @param rf  <code>DataOutput</code>where the record will be serialized in the file.
     */
    void write(BufferedRandomAccessFile rf) throws IOException {
        super.write(rf);
    }
}
