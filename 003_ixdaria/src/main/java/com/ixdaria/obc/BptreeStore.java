package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * @exclude Interface contract for storage of keys and values.
 * 
 */
public interface BptreeStore extends BlockDbConstants {
    /**
     * The infinity key that is used for null maxKey in ranges.
     */
    static final Key2 INFINITY_KEY = new InfinityKey();

    // functionality

    /**
     * Returns an iterator for values whose keys are within the referenced key
     * range.
     * 
     * @param minKey
     *            Minimum key in range, or null if start of range
     * @param maxKey
     *            Maximum key in range, or null if end of range
     * @param excludeSameMaxKey
     *            True if entries with keys equal to theMaxKey should be
     *            excluded.
     * @return Iterator which return key/value pairs in ascending key order
     */
    Iterator rangeIterator(Key2 minKey, Key2 maxKey, boolean excludeSameMaxKey);

    /**
     * Finds the value for the referenced Key object
     *
     * @param key
     *            Key to reference
     * @return Value associated with the Key, or null if not found
     */
    TreeValueNode findLeaf(Key2 key);

    /**
     * Finds the object with the given position.
     *
     * @param offset
     *            Position in the block store file.
     * @param key
     *            Key to the object.
     * @return TreeValueNode if found; else null.
     */
    TreeValueNode readValue(long offset, Key2 key);

    /**
     * Inserts a value in the block store with given key.
     *
     * @param key
     *            Key to the value
     * @param row
     *            Value to store
     */
    void insert(Key2 key, Row row);

    /**
     * Deletes the referenced key and associated object from the btree.
     *
     * @param row
     *            Row to delete
     */
    void delete(Row row);

    /**
     * Update a Row with another version.
     * 
     * @param row
     *            Row to be updated
     */
    void update(Row row);

    // control

    /**
     * Lock the Bptree.
     */
    void lock() throws IOException;

    /**
     * Unlock the Bptree.
     */
    void unlock();

    /**
     * Whether to autocommit when insertion/deletion is put.
     * 
     * @param autoCommit
     *            True for commit is done automatically, otherwise false.
     */
    void setAutoCommit(boolean autoCommit);

    /**
     * Tell the Bptree to flush back to disk any data it might have buffered up.
     */
    void flush();

    /**
     * Tell the Bptree to read the state of the Bptree from disk.
     * 
     * @throws IOException
     *             Incur I/O error during load.
     */
    void load() throws IOException;

    /**
     * Tell the Bptree to clear itself.
     */
    void clear();

    /**
     * Open an InputStream instance of the block store file.
     * 
     * @param readOnly
     *            Read-only flag.
     * @return Return new instance of InputStream for the input stream.
     */
    public InputStream openInputStream(boolean readOnly);

    /**
     * Return if the tree is empty.
     */
    boolean isEmpty();

    /**
     * Return number of entries in the tree.
     */
    int size();

    /**
     * Set root offset.
     * 
     * @param rootOffset
     *            The root offset of the block store.
     */
    public void setRootOffset(long rootOffset);
}
