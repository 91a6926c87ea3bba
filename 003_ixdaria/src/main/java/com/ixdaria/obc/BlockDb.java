package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Interface contract for BlockDB class.
 * <p>
 * Keys and Values are implementations of <code>Key2</code> and <code>Row</code>,
 * respectively.
 */
public interface BlockDb extends BlockDbConstants {
    /**
     * Get the absolute path of the block store file.
     * 
     * @return Return String instance as the absolute path of the block store file.
     */
    public String getName();

    /**
     * To check whether the block store system open or not.
     * 
     * @return Return true for block store system open or false for block store system closed.
     */
    public boolean isOpen();

    /**
     * Open block store system.
     */
    public void open();

    /**
     * To check whether the block store system is read only mode or not.
     * 
     * @return Return true for block store system is read only mode or false for read write
     *         mode.
     */
    public boolean isReadOnly();

    /**
     * To close the block store system.
     */
    public void close();

    /**
     * Returns an iterator for values whose keys are within the referenced key range.
     * 
     * @param minKey
     *            Minimum key in range (or null).
     * @param maxKey
     *            Maximum key in range (or null).
     * @param excludeSameMaxKey
     *            True if entries with keys equal to maxKey should be
     *            excluded.
     * @return Iterator which return values in the key
     *         range
     */
    public Iterator rangeIterator(Key2 minKey, Key2 maxKey, boolean excludeSameMaxKey);

    /**
     * Find the value for the referenced Key object
     *
     * @param key
     *            Key to reference
     * @return Value associated with the Key, or null if not found
     */
    public Row findRow(Key2 key);

    /**
     * Put a value in the block store with given key.
     *
     * @param key
     *            Key to represent the value
     * @param row
     *            Row to store
     */
    public void putRow(Key2 key, Row row);

    /**
     * Replace a Row with another version.
     * 
     * @param oldRow
     *            Old Row to be replaced.
     * @param newRow
     *            New Row to replace old Row.
     */
    public void replaceRow(Row oldRow, Row newRow);

    /**
     * Remove the row from block store.
     *
     * @param row
     *            Row to remove
     */
    public void removeRow(Row row);

    /**
     * Commit the database uncommitted change to file.
     */
    public void commit();

    /**
     * Start a new uncommitted change session.
     */
    public void begin();

    /**
     * Abort or rollback the uncommitted change.
     */
    public void rollback();

    /**
     * Compact the block store file.
     */
    public void compact();

    /**
     * Make a copy of the current block store file.
     * 
     * @throws IOException
     *             Incur file I/O error.
     */
    public void backup() throws java.io.IOException;

    /**
     * Save in-memory block store instance into physical file.
     */
    public void sync();

    /**
     * Open an InputStream instance of the block store file.
     * 
     * @param isReadOnly
     *            Read-only flag.
     * @return Return new instance of InputStream for the input stream.
     */
    public InputStream openStream(boolean isReadOnly);
}
