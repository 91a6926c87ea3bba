package com.ixdaria.obc;

import java.io.IOException;

/** Log entry that adds no fields to a LogRecord. */
class LogRecordMarker extends LogRecord {
    /**
     * Creates a new LogRecordMarker with the corresponding <code>lId</code>, <code>lTimestamp</code>, <code>sText</code>.
     * 
     * @param lId  identification number of the record
     * @param lTimestamp  time at which the record was created
     * @param sText  text for the record
     */
    public LogRecordMarker(long lId, long lTimestamp, String sText) {
        super(lId, lTimestamp, sText);
    }

    /** Returns the type of record */
    final byte getType() {
        return 2;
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
