package com.ixdaria.obc;

import java.text.MessageFormat;

/**
 * @exclude A data block that has been deleted, and is free for use elsewhere.
 */
class FreeNode extends Block {
    // Free node tag
    public static final byte[] FREE_NODE_TAG = "FreeNode".getBytes();

    /**
     * getSize returns this length, so a free node occupies exactly the tag bytes.
     */
    public static final int FREE_NODE_TAG_LENGTH = FREE_NODE_TAG.length;

    /**
     * Construct a free node instance.
     * 
     * @param blockFile
     *            Block store file
     * @param offset
     *            Offset in the block store file
     */
    public FreeNode(BlockFile blockFile, long offset) {
        super(blockFile, offset, -1, offset, offset);
    }

    /**
     * Get block type.
     * 
     * @return Return block type.
     */
    public byte getType() {
        // Type 0 tells a free node apart from the header's type 1.
        return 0;
    }

    /**
     * Write free node bytes.
     * 
     * @param bytes
     *            Bytes to write.
     * @param offset
     *            Offset.
     * @param bytesLen
     *            Length of the block.
     * @return Return int of thr new offset.
     */
    public int write(byte[] bytes, int offset, final int bytesLen) {
        // bytesLen bytes are copied from the tag, so a bytesLen above the tag length throws
        // IndexOutOfBoundsException.
        System.arraycopy(FREE_NODE_TAG, 0, bytes, offset, bytesLen);
        offset += bytesLen;
        return offset;
    }

    /**
     * Get free node size: 8.
     * 
     * @return Return free node size.
     */
    public int getSize() {
        return FREE_NODE_TAG_LENGTH;
    }

    /**
     * @see com.ixdaria.obc.Block#parse()
     */
    protected void parse() {

    }

    @Override
    public String toString() {
        return MessageFormat.format("[FreeNode.toString]@{0}",
                (Object[]) new String[] { Integer.toHexString(hashCode()) });
    }
}
