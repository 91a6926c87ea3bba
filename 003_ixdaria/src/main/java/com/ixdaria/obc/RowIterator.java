package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import java.util.Iterator;

/**
 * @exclude An iterator over rows whose keys are within a given range.
 */
public class RowIterator implements BlockDbConstants, Iterator {
    /**
     * Range and position state is held here, and each delegate is built from this object.
     */
    BlockDB blockDb;

    Key2 minKey;

    Key2 maxKey;

    boolean excludeSameMaxKey;

    private java.util.Iterator iterator;

    Key2 currentKey = null;

    Row currentRow = null;

    /**
     * Construct a RowIterator from BlockDB and a Row.
     * 
     * @param blockDb
     *            A BlockDB instance for Row iteration.
     * @param row
     *            A row just for a single Row return.
     */
    public RowIterator(BlockDB blockDb, Row row) {
        this.blockDb = blockDb;
        // A single-row iterator is never swapped, because the checks below only exchange disk and
        // memory delegates.
        iterator = new SingleRowIterator(this, row);
        blockDb.open();
    }

    /**
     * Construct a RowIterator from BlockDB, minKey, maxKey and a boolean excludeSameMaxKey.
     * 
     * @param blockDb
     *            A BlockDB instance for Row iteration.
     * @param minKey
     *            Minimum key.
     * @param maxKey
     *            Maximum key.
     * @param excludeSameMaxKey
     *            True to exclude the key that is same as maxKey.
     */
    public RowIterator(BlockDB blockDb, Key2 minKey, Key2 maxKey, boolean excludeSameMaxKey) {
        this.blockDb = blockDb;
        this.minKey = minKey;
        this.maxKey = maxKey;
        this.excludeSameMaxKey = excludeSameMaxKey;
        // Picks the delegate that matches where the store lives right now.
        if (blockDb.isInMemory()) iterator = new MemoryRowIterator(this);
        else iterator = new DiskRowIterator(this);
        blockDb.open();
    }

    /**
     * To check if the iterator have next object or not.
     * 
     * @return True for there is next object or false for no more next object.
     */
    public boolean hasNext() {
        // Holding the blockDb lock keeps open, the mode check and the delegate call together
        // against other code that locks the same object.
        synchronized (blockDb) {
            blockDb.open();
            // The store can move between memory and disk between calls. The delegate is then
            // rebuilt for the new mode from the state kept in this object.
            if (iterator instanceof DiskRowIterator && blockDb.isInMemory()) {
                if (debug) {
                    String s = DebugUtil.getLogPrefix() + "[RowIterator.hasNext][" + blockDb.getName()
                            + "]"
                            + " Switching to RowIterator.Memory";
                    System.out.println(s);
                }
                iterator = new MemoryRowIterator(this);
            }
            else if (iterator instanceof MemoryRowIterator && !blockDb.isInMemory()) {
                if (debug) {
                    String s = DebugUtil.getLogPrefix() + "[RowIterator.hasNext][" + blockDb.getName()
                            + "]"
                            + " Switching to RowIterator.Disk";
                    System.out.println(s);
                }
                iterator = new DiskRowIterator(this);
            }
            return iterator.hasNext();
        }
    }

    /**
     * Get the next Object.
     * 
     * @return Next Object for each call.
     */
    public Object next() {
        // Repeats the switch from hasNext, because next may be called without a preceding hasNext.
        synchronized (blockDb) {
            blockDb.open();
            if (iterator instanceof DiskRowIterator && blockDb.isInMemory()) {
                if (debug) {
                    String s = DebugUtil.getLogPrefix() + "[RowIterator.next][" + blockDb.getName() + "]"
                            + " Switching to RowIterator.Memory";
                    System.out.println(s);
                }
                iterator = new MemoryRowIterator(this);
            }
            else if (iterator instanceof MemoryRowIterator && !blockDb.isInMemory()) {
                if (debug) {
                    String s = DebugUtil.getLogPrefix() + "[RowIterator.next][" + blockDb.getName() + "]"
                            + " Switching to RowIterator.Disk";
                    System.out.println(s);
                }
                iterator = new DiskRowIterator(this);
            }
            return iterator.next();
        }
    }

    /**
     * Remove the iterator.
     */
    public void remove() {
        // Same switch again, so remove goes to the delegate that matches the current mode.
        synchronized (blockDb) {
            blockDb.open();
            if (iterator instanceof DiskRowIterator && blockDb.isInMemory()) {
                if (debug) {
                    String s = DebugUtil.getLogPrefix() + "[RowIterator.remove][" + blockDb.getName()
                            + "]"
                            + " Switching to RowIterator.Memory";
                    System.out.println(s);
                }
                iterator = new MemoryRowIterator(this);
            }
            else if (iterator instanceof MemoryRowIterator && !blockDb.isInMemory()) {
                if (debug) {
                    String s = DebugUtil.getLogPrefix() + "[RowIterator.remove][" + blockDb.getName()
                            + "]"
                            + " Switching to RowIterator.Disk";
                    System.out.println(s);
                }
                iterator = new DiskRowIterator(this);
            }
            iterator.remove();
        }
    }

    /**
     * Get the row iterator string representation.
     * 
     * @return A string of row iterator.
     */
    public String toString() {
        return "[RowIterator.toString] bdb=" + blockDb.getName() + " ibptkeyMin="
                + (minKey == null ? "null" : minKey.toString())
                + " ibptkeyMax="
                + (maxKey == null ? "null" : maxKey.toString())
                + " bExcludeSameMaxKey="
                + excludeSameMaxKey
                + " ibptkeyCurrent="
                + (currentKey == null ? "null" : currentKey.toString())
                + " ibptvalCurrent="
                + (currentRow == null ? "null" : currentRow.toString())
                + " itr="
                + (iterator == null ? "null" : iterator.toString());
    }
}
