/*
 * Walks the leaf key nodes of a DiskBlockStore tree from a start key, following right-sibling
 * links, and yields value nodes while their keys stay within maxKey. hasNext finds and buffers the
 * next entry in nextKey and nextValue; next moves that buffer into currentKey and currentValue and
 * clears it, so each next call is preceded by a fresh lookahead. The first call positions the
 * iterator through a tree search; later calls reuse currentLeaf. Once pastMaxKey is set, iteration
 * is finished for good.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import java.util.Iterator;

/**
 * @exclude An iterator for ranges of values.
 */
class KeyRangeIterator implements Iterator {
    private Key2 minKey;

    private Key2 maxKey;

    private boolean excludeSameMaxKey;

    private TreeKeyNode currentLeaf;

    private TreeKeyMap currentKey;

    private TreeKeyMap nextKey;

    private TreeValueNode currentValue;

    private TreeValueNode nextValue;

    private boolean pastMaxKey;

    final DiskBlockStore tree;

    /**
     * Construct a KeyRange Iterator.
     * 
     * @param tree
     *            Primary class.
     * @param minKey
     *            Minimum key.
     * @param maxKey
     *            Maximum key.
     * @param excludeSameMaxKey
     *            Exclude key that is same as maxKey.
     */
    public KeyRangeIterator(DiskBlockStore tree, Key2 minKey, Key2 maxKey,
            boolean excludeSameMaxKey) {
        this.tree = tree;
        this.currentLeaf = null;
        this.currentKey = null;
        this.nextKey = null;
        this.currentValue = null;
        this.nextValue = null;
        this.pastMaxKey = false;
        this.minKey = minKey;
        // Because the walk starts at minKey and minKey then becomes an inclusive bound, a null
        // maxKey limits results to keys comparing equal to minKey.
        if (maxKey == null) {
            // without a max key, minKey is used as the upper bound too
            this.maxKey = minKey;
            this.excludeSameMaxKey = false;
        }
        else {
            this.maxKey = maxKey;
            this.excludeSameMaxKey = excludeSameMaxKey;
        }
    }

    /**
     * Has next iterator of the key.
     * 
     * @return True if there is or false if not.
     */
    public boolean hasNext() {
        try {
            // Sticky end flag: after the bound or the last leaf is reached, the leaves are not
            // visited again.
            if (pastMaxKey) return false;
            // A buffered value not yet taken by next means repeated hasNext calls do not advance.
            if (nextValue != null) return true;
            // The value -1 marks a call after positioning; the entry is then looked up through
            // currentKey instead of by index.
            int keyPosition = -1;
            KeyPath keyPath = new Messages2();
            if (currentLeaf == null) {
                // Without a lower bound the walk starts at index 0 of the leftmost leaf reached
                // from the root.
                if (minKey == null) {
                    long rootOffset = tree.blockFile.getHeader().getTreeRootOffset();
                    TreeKeyNode treeKeyNode = tree.blockFile.getTreeKeyNode(rootOffset);
                    tree.blockFile.getSmallestKeyNode(keyPath, treeKeyNode);
                    keyPosition = 0;
                }
                else {
                    keyPosition = DiskBlockStore.findKeyPosition(tree, keyPath, null, minKey, true);
                    // A negative position encodes an insertion point as -(pos)-1; for example -3
                    // becomes 2, the first entry after where minKey would go.
                    if (keyPosition < 0)
                        keyPosition = -keyPosition - 1;
                }
                currentLeaf = (TreeKeyNode) keyPath.getResult();
            }
            keyPath.reset();
            if (currentLeaf == null) {
                pastMaxKey = true;
                return false;
            }
            else {
                BackupFileList list = currentLeaf.getKeys();
                // With no keys on the leaf, the search is rerun from the key of the last returned
                // value, so this path relies on currentValue having been set.
                if (list == null) {
                    // restart the search from the key of the current value
                    currentLeaf = null;
                    minKey = currentValue.getKey();
                    return hasNext();
                }
                if (keyPosition < list.size()) {
                    TreeKeyMap keyMap = keyPosition == -1
                            ? (TreeKeyMap) list.getByKey(currentKey)
                            : (TreeKeyMap) list.get(keyPosition);
                    // An entry exists at this position, so tryAccept decides whether it is inside
                    // the range and buffers it.
                    if (keyMap != null) return tryAccept(keyMap);
                }
                long rightSibling = currentLeaf.getRightSibling();
                // -1 marks the rightmost leaf, so running off its end finishes the range.
                if (rightSibling == -1) {
                    pastMaxKey = true;
                    return false;
                }
                currentLeaf = tree.blockFile.getTreeKeyNode(rightSibling);
                currentLeaf.getKeys();
                // The recursive call sees currentLeaf already set and skips the initial search.
                return hasNext();
            }
        }
        catch (Throwable th) {
            String exceptionMsg = "[Bptree.KeyRangeIterator.hasNext] Error=" + th.getMessage()
                    + "tknLeaf="
                    + (currentLeaf == null ? "null" : currentLeaf.toString())
                    + "tknkmCurrent="
                    + (currentKey == null ? "null" : currentKey.toString())
                    + "tknkmNext="
                    + (nextKey == null ? "null" : nextKey.toString())
                    + "tvnCurrent="
                    + (currentValue == null ? "null" : currentValue.toString())
                    + "tvnNext="
                    + (nextValue == null ? "null" : nextValue.toString())
                    + "bPastMaxKey="
                    + pastMaxKey
                    + "ibptkeyMin="
                    + (minKey == null ? "null" : minKey.toString())
                    + "ibptkeyMax="
                    + (maxKey == null ? "null" : maxKey.toString())
                    + "bExcludeSameMaxKey="
                    + excludeSameMaxKey;
            // Any failure is rethrown unchecked with the whole cursor state attached; the stack is
            // printed only when traceErrors is on.
            RuntimeException ex = new RuntimeException(exceptionMsg, th);
            if (DiskBlockStore.traceErrors) ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Get next iterator of the Key.
     * 
     * @return Next iterator.
     */
    public Object next() {
        long startTime = DiskBlockStore.logTimings ? System.currentTimeMillis() : 0;
        try {
            // An exhausted iterator returns null rather than throwing NoSuchElementException, so
            // callers must check hasNext or test for null.
            if (nextValue == null && !hasNext()) return null;
            // Clearing nextValue here is what makes the following hasNext look for a new entry
            // instead of reporting the same one.
            currentKey = nextKey;
            nextKey = null;
            currentValue = nextValue;
            nextValue = null;
            if (DiskBlockStore.logReturns) {
                String msg = DebugUtil.getLogPrefix()
                        + "[Bptree.KeyRangeIterator.next]["
                        + tree.blockFile.getFilePath()
                        + "]"
                        + " Returning '"
                        + currentValue
                        + "'";
                System.out.println(msg);
            }
            return currentValue;
        }
        catch (Throwable th) {
            String exceptionMsg = "[Bptree.KeyRangeIterator.next] Unknown error=" + th.getMessage()
                    + "tknLeaf="
                    + (currentLeaf == null ? "null" : currentLeaf.toString())
                    + "tknkmCurrent="
                    + (currentKey == null ? "null" : currentKey.toString())
                    + "tknkmNext="
                    + (nextKey == null ? "null" : nextKey.toString())
                    + "tvnCurrent="
                    + (currentValue == null ? "null" : currentValue.toString())
                    + "tvnNext="
                    + (nextValue == null ? "null" : nextValue.toString())
                    + "bPastMaxKey="
                    + pastMaxKey
                    + "ibptkeyMin="
                    + (minKey == null ? "null" : minKey.toString())
                    + "ibptkeyMax="
                    + (maxKey == null ? "null" : maxKey.toString())
                    + "bExcludeSameMaxKey="
                    + excludeSameMaxKey;
            RuntimeException ex = new RuntimeException(exceptionMsg, th);
            if (DiskBlockStore.traceErrors) ex.printStackTrace();
            throw ex;
        }
        finally {
            // Runs in finally, so the timing line is printed even when next fails.
            if (DiskBlockStore.logTimings) {
                long duration = System.currentTimeMillis() - startTime;
                String msg = DebugUtil.getLogPrefix()
                        + "[Bptree.KeyRangeIterator.next]["
                        + tree.blockFile.getFilePath()
                        + "]"
                        + " Returned row='"
                        + currentValue
                        + "' ("
                        + duration
                        + "ms used)";
                System.out.println(msg);
            }
        }
    }

    /**
     * Remove the key iterator.
     */
    public void remove() {
        // Removal is not supported through this iterator; every call throws.
        throw new RuntimeException("[Bptree.KeyRangeIterator.remove] Should never be called");
    }

    private boolean tryAccept(TreeKeyMap keyMap) {
        // INFINITY_KEY is tested by identity because its compareTo always returns 0, which would
        // treat it as equal to every key. With maxKey "m", key "m" gives 0: rejected when
        // excludeSameMaxKey is true, accepted otherwise.
        boolean accept = maxKey == BptreeStore.INFINITY_KEY ? true
                : excludeSameMaxKey ? keyMap.getKey().compareTo(maxKey) < 0 : keyMap.getKey()
                        .compareTo(maxKey) <= 0;
        if (accept) {
            long block = keyMap.getLeftRefBlockNo();
            Key2 key = keyMap.getKey();
            nextKey = keyMap;
            // The value node is read from the block the key entry points to, using the entry's
            // key.
            nextValue = tree.getValueNode(block, key);
            return true;
        }
        // Keys are visited in ascending order, so the first key past the bound ends the whole
        // iteration.
        pastMaxKey = true;
        return false;
    }

    @Override
    public String toString() {
        return "[Bptree.KeyRangeIterator.toString] tknLeaf="
                + currentLeaf
                + " tknkmCurrent="
                + (currentKey == null ? "null" : currentKey.toString())
                + " tknkmNext="
                + (nextKey == null ? "null" : nextKey.toString())
                + " tvnCurrent="
                + (currentValue == null ? "null" : currentValue.toString())
                + " tvnNext="
                + (nextValue == null ? "null" : nextValue.toString())
                + " bPastMaxKey="
                + pastMaxKey
                + " ibptkeyMin="
                + (minKey == null ? "null" : minKey.toString())
                + " ibptkeyMax="
                + (maxKey == null ? "null" : maxKey.toString())
                + " bExcludeSameMaxKey="
                + excludeSameMaxKey;
    }
}
