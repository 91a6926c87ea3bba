/*
 * A B-tree node block holding a leaf flag, the right sibling's block number and a list of
 * TreeKeyMap entries sized by the file header's maxKeys. getBody writes and parseBody reads one
 * layout: a 1-byte leaf flag, an 8-byte sibling, then per entry an 8-byte child block, a 2-byte
 * key length and the key bytes. getBodySize must total that same layout. The capacity checks
 * compare the current key count against maxKeys, with leaves and inner nodes rounding half
 * capacity differently.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.ByteUtil;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

class TreeKeyNode extends Block {

    private boolean leaf;
    private long rightSibling;
    private BackupFileList keys;

    /**
     * Cached maximum number of keys per node.
     */
    private int maxKeys = getBlockFile().getHeader().getMaxKeys();

    public TreeKeyNode(BlockFile file){
      // A new node has no blocks assigned (-1), is a leaf and has no right sibling (-1).
      this(file, -1, -1, true, -1);
    }

    public TreeKeyNode(BlockFile file, long startBlockNo, long endBlockNo, boolean isLeaf, long rightSiblingBlockNo) {
        super(file, startBlockNo, endBlockNo, startBlockNo, startBlockNo);
        keys = new BackupFileList(((Collection)null), TreeKeyMap.DEFAULT_COMPARATOR, maxKeys);
        leaf = isLeaf;
        rightSibling = rightSiblingBlockNo;
    }

    @Override
    public int getBody(byte[] buf, int pos, int iRemainingAvailableDataSetBlockSize) throws DbException {
        buf[pos++] = leaf ? (byte)1 : (byte)0;
        pos = ByteUtil.putLong(rightSibling, buf, pos, true);

        if(keys == null){
            return pos;
        }
        TreeKeyMap keyMap = null;
        Key2 ibptKey = null;
        byte abKey[] = null;
        // pos moves past the key bytes in the loop update, after the arraycopy has used it.
        for(Iterator iterator = getKeys().iterator(); iterator.hasNext(); pos += abKey.length){
            keyMap = (TreeKeyMap)iterator.next();
            ibptKey = keyMap.getKey();

            int iKeySize = ibptKey.size();
            abKey = ibptKey.toBytes();
            // A key whose size() and toBytes() lengths disagree would misalign parseBody, so it is
            // rejected with DbException.
            if(iKeySize != abKey.length){
                String sError = "[TreeNode.getBody] iKeySize != abKey.length for ibptkey='" + ibptKey + "'";
                throw new DbException(sError);
            }

            pos = ByteUtil.putLong(keyMap.getLeftRefBlockNo(), buf, pos, true);
            pos = ByteUtil.putShort((short)iKeySize, buf, pos, true);
            System.arraycopy(abKey, 0, buf, pos, abKey.length);
        }
        return pos;
    }

    @Override
    public int getBodySize(){
        int iRowSize = 9; // bIsLeaf + lRightSiblingOffset
        if(keys == null){
          return iRowSize;
        }

        TreeKeyMap keyMap = null;
        Key2 key = null;
        for(Iterator iterator = keys.iterator(); iterator.hasNext();){
          keyMap = (TreeKeyMap)iterator.next();
          key = keyMap.getKey();
          iRowSize += 10 + key.size(); // lOffset(8) + iKeySize(2) + ibptkeySize
        }

        return iRowSize;
    }

    public BackupFileList getKeys(){
      return keys;
    }

    public void setKeys(BackupFileList keys) {
      this.keys = keys;
    }

    @Override
    public byte getType(){
        return 2;
    }

    public long getRightSibling() {
      return rightSibling;
    }

    public void setRightSibling(long rightSiblingBlockOffset){
      this.rightSibling = rightSiblingBlockOffset;
    }

    public boolean isLeaf(){
      return leaf;
    }

    public void setLeaf(boolean isLeaf){
      this.leaf = isLeaf;
    }

    /**
     * True only at exactly maxKeys.
     */
    public boolean isFull(){
      return maxKeys == keys.size();
    }

    public boolean isLast(){
      long lastNodeOffset = getBlockFile().getHeader().getLastNodeOffset();
      return getBlockStart() == lastNodeOffset;
    }

    /**
     * The node at the header's last-node offset is never underfull; any other node is underfull
     * when it holds fewer keys than half capacity.
     */
    public boolean isUnderfull() {
      if(isLast()){
        return false;
      }

      int x = getHalfCapacity();
      if(keys.size() >= x) {
        return false;
      } else {
        return true;
      }
    }

    public int getHalfCapacity() {
      // Leaves round up and inner nodes round down: with maxKeys 5 a leaf needs 3 keys and an
      // inner node needs 2.
      return leaf ? (maxKeys >> 1) + (maxKeys & 1) : maxKeys >> 1;
    }

    /**
     * Returns 0, meaning no split, while the node holds at most maxKeys keys; otherwise it returns
     * half the count rounded down, so 7 keys give 3.
     */
    public int getSplitIndex() {
      int iMaxKeys = keys.size();
      if(leaf) {
        if(iMaxKeys <= maxKeys) {
          return 0;
        }
      } else {
        if(iMaxKeys <= maxKeys){
          return 0;
        }
      }
      return iMaxKeys >> 1;
    }

    public String toString() {
        StringBuffer sslKeys = new StringBuffer(1024);

        String sKey = null;
        if(keys != null){
            for(Iterator i = keys.iterator(); i.hasNext(); sslKeys.append(",")){
                if(sslKeys.length() != 0){
                    sKey = i.next().toString();
                    sslKeys.append(sKey);
                }
            }
        }

        String sPattern = "[TreeKeyNode.toString]@{0} lBlockStart=''0x{1}'' lNextBlockOffset=''0x{2}'' lFirstBlockOffset=''0x{3}'' lLastBlockOffset=''0x{4}'' bIsLeaf=''{5}'' lRightSiblingOffset=''0x{6}'' sslKeys=''{7}''";
        String sFields[] = {Integer.toHexString(hashCode()), Long.toHexString(getBlockStart()), Long.toHexString(getNextBlockOffset()),
            Long.toHexString(getFirstBlockOffset()), Long.toHexString(getLastBlockOffset()), Boolean.toString(leaf), Long.toHexString(rightSibling),
            sslKeys.toString()};

        return MessageFormat.format(sPattern, sFields);
    }

    @Override
    protected void parseBody(){

      byte[] buf = getData();
      // Clearing first lets a node be parsed again without keeping old entries.
      keys.clear();
      int pos = 0;

      leaf = (buf[pos++] == 1);
      this.rightSibling = ByteUtil.getLong(buf, pos, true);
      pos += 8;

      int iMaxPos = buf.length;

      long lAddr;
      short iSize;
      Key2 ibptKey;
      TreeKeyMap keyMap;
      Key2 ibptRow = getBlockFile().getKeyInstance();
      while(pos < iMaxPos) {
        lAddr = ByteUtil.getLong(buf, pos, true);
        pos += 8;
        iSize = ByteUtil.getShort(buf, pos, true);
        pos += 2;

        // clone the prototype key
        ibptKey = (Key2)ibptRow.clone();
        ibptKey.parseBytes(buf, pos, iSize);
        pos += iSize;

        keyMap = new BlockKeyMap(ibptKey, lAddr);
        keys.add(keyMap);
      }
    }
}
