package com.ixdaria.obc;

/**
 * Interface contract that tree node objects use to store values.
 * <p>
 * This interface provides the get and set methods necessary to permit read and
 * write access to the rowid and key.
 */
public interface Row extends Cloneable {
    /**
     * Fills the row from length bytes at offset and returns the offset just past them.
     */
    public int parseBytes(byte[] buff, int offset, int length);

    /**
     * Write the row content to bytes.
     * 
     * @param buff
     *            Buffer bytes to write.
     * @param offset
     *            Offset to start writing.
     * @param length
     *            Length to write.
     * @return Return new offset.
     * @throws DbException
     *             Error or exception occurs.
     */
    public int write(byte[] buff, int offset, final int length) throws DbException;

    /**
     * Get Row bytes size.
     * 
     * @return int of Row bytes size.
     * @throws DbException
     *             Error or exception occurs.
     */
    public int getBytesSize() throws DbException;

    /**
     * Get RowID.
     * 
     * @return RowID.
     */
    public RowId getRowID();

    /**
     * Set RowID.
     * 
     * @param id
     *            RowID to set.
     */
    public void setRowID(RowId id);

    /**
     * Get Key.
     * 
     * @return Row's Key.
     */
    public Key2 getKey();

    /**
     * Set Key.
     * 
     * @param key
     *            Key to set.
     */
    public void setKey(Key2 key);

    /**
     * Redeclared public so callers can clone through the interface, since Object.clone is
     * protected.
     */
    public Object clone();
}
