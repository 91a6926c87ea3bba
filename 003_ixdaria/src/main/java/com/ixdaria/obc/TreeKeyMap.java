/*
 * One entry of a tree node: a key paired with the block number of the child to its left. Ordering
 * and equality both go through DEFAULT_COMPARATOR, so two entries with equal keys are equal
 * whatever their block numbers. hashCode likewise follows the key alone and returns -1 for a null
 * key, which keeps it consistent with equals.
 */
package com.ixdaria.obc;

import java.text.MessageFormat;
import java.util.Comparator;

public class TreeKeyMap implements Comparable {

    /**
     * Package-visible so DefaultKeyMapComparator can read it directly.
     */
    Key2 key;
    private long leftRefBlockNo;
    public static final Comparator DEFAULT_COMPARATOR = new DefaultKeyMapComparator();

    /**
     * Copies the key reference and block number; the new entry shares the same key object.
     */
    public TreeKeyMap(TreeKeyMap cNodeEntry) {
      this(cNodeEntry.key, cNodeEntry.leftRefBlockNo);
    }

    /**
     * Creates a key map for a tree node.
     */
    public TreeKeyMap(Key2 ibptKey, long leftRefLockNo) {
        this.key = ibptKey;
        this.leftRefBlockNo = leftRefLockNo;
    }

    public Key2 getKey(){
      return key;
    }

    public void setKey(Key2 ibptKey) {
      key = ibptKey;
    }

    public long getLeftRefBlockNo() {
      return leftRefBlockNo;
    }

    public void setLeftRefBlockNo(long leftRefLockNo) {
      leftRefBlockNo = leftRefLockNo;
    }

    public int compareTo(Object o) {
        return DEFAULT_COMPARATOR.compare(this, o);
    }

    /**
     * Throws rather than returning false for any argument that is not a TreeKeyMap, including
     * null.
     */
    public boolean equals(Object o) {
        if(!(o instanceof TreeKeyMap)) {
            throw new RuntimeException("[TreeKeyNode.KeyMap.equals] other is not of TreeKeyNode.KeyMap type!");
        } else {
            return DEFAULT_COMPARATOR.compare(this, o) == 0;
        }
    }

    public int hashCode(){
      if(key == null) {
        return -1;
      }
      else {
        return key.hashCode();
      }
    }

    public String toString(){
      String sKey = key == null ? "null" : key.toString();
      // MessageFormat turns each doubled apostrophe into a single quote; placeholder 2 is the hash
      // code in hex.
      String sPattern = "[TreeNode.KeyMap@{2}] sKey=''{0}'' lLeftRefBlockNo=''0x{1}''";
      String sFields[] = {sKey, Long.toHexString(leftRefBlockNo), Integer.toHexString(hashCode())};

      return MessageFormat.format(sPattern, sFields);
    }
}
