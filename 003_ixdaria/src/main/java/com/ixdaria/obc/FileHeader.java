package com.ixdaria.obc;

import com.ixdaria.afc.util.ByteUtil;
import java.text.MessageFormat;
import lombok.SneakyThrows;

/**
 * @exclude Header block containing control information for the block store.
 */
class FileHeader extends Block {
    /**
     * The fixed fields add up to 112 bytes plus the magic length, including 16 free-list slots of
     * 6 bytes each. write and parse must consume exactly this many bytes in this order.
     */
    private static final int HEADER_LENGTH = BlockDbConstants.MAGIC.length
            + 2 // version
            + 2 // node size
            + 1 // bit size
            + 4 // block count
            + 1 // marked
            + 6 // tree root offset
            + 96; // free list

    // Block store file header sequence
    // file prefix | version No. (2bytes) | node size (2bytes) |
    // block bit size (1byte) | total block count(4bytes) |
    // marked (1byte) | root tree (BPT) offset (6bytes) |
    // free list (96bytes including 16 blocks)

    private short version; // version no.

    private short nodeSize;

    private byte bitSize; // bit size of block unit. In bits, 1 byte

    private int count; // block count

    private boolean marked;

    private long treeRootOffset; // BPT root offset

    // Container contains offsets of head free blocks |
    // block_1 offset(6 bytes) | ... | block_16 offset(6 bytes) .
    private long headFreeBlocks[] = new long[16];

    /**
     * Construct a HeaderBlock instance.
     * 
     * @param blockFile
     *            The block store file
     * @param nodeSize
     *            Number of units logically associated with a tree node
     * @param bitSize
     *            Number of bits in a block size
     */
    public FileHeader(BlockFile blockFile, short version, short nodeSize, byte bitSize,
            long treeRootOffset, boolean marked, long blockStart, int count) {
        super(blockFile, blockStart, -1, blockStart, blockStart);
        this.version = version;
        this.nodeSize = nodeSize;
        this.bitSize = bitSize;
        this.treeRootOffset = treeRootOffset;
        this.marked = marked;
        this.count = count;
        // Every free-list slot starts at -1, meaning no free block is recorded in it.
        for (int i = 0; i < headFreeBlocks.length; i++)
            headFreeBlocks[i] = -1;
    }

    /**
     * Get block type.
     * 
     * @return Return block type.
     */
    public byte getType() {
        return 1;
    }

    /**
     * Write file header data to the block store file.
     * 
     * @param bytes
     *            Bytes to write.
     * @param offset
     *            Offset.
     * @param bytesLen
     *            Length of the block.
     * @return int of thr new offset.
     * @throws DbException
     *             Database exception.
     */
    public int write(byte[] bytes, int offset, final int bytesLen) throws DbException {
        // Field order and widths must match parse exactly. Multi-byte values use the same ByteUtil
        // flag on both sides.
        System.arraycopy(BlockDbConstants.MAGIC, 0, bytes, offset, BlockDbConstants.MAGIC.length);
        offset += BlockDbConstants.MAGIC.length;
        offset = ByteUtil.writeShort(version, bytes, offset, true);
        offset = ByteUtil.writeShort(nodeSize, bytes, offset, true);
        bytes[offset++] = bitSize;
        offset = ByteUtil.writeInt(count, bytes, offset, true);
        bytes[offset++] = (marked ? (byte) 1 : (byte) 0);
        // Offsets take 6 bytes, so the position is advanced by hand after each call.
        writeOffset(bytes, offset, treeRootOffset);
        offset += 6;
        for (int i = 0; i < headFreeBlocks.length; i++) {
            writeOffset(bytes, offset, headFreeBlocks[i]);
            offset += 6;
        }
        return offset;
    }

    /**
     * Get file header size.
     * 
     * @return Return the file header size.
     */
    public int getSize() {
        return HEADER_LENGTH;
    }

    /**
     * Get node size.
     * 
     * @return Return the node size.
     */
    public short getNodeSize() {
        return nodeSize;
    }

    /**
     * Get block size.
     * 
     * @return Return the block size.
     */
    public int getBlockSize() {
        // For example, a bitSize of 12 gives 4096. A bitSize of 31 gives a negative int, and
        // larger values wrap.
        return 1 << bitSize;
    }

    /**
     * Get bit size.
     * 
     * @return Return the bit size.
     */
    public byte getBitSize() {
        return bitSize;
    }

    /**
     * Get tree root offset.
     * 
     * @return Return the tree root offset.
     */
    /** Most keys in a tree node. */
    public int getMaxKeys() {
        return nodeSize;
    }

    /** Tree nodes that a node cache holds per multiplier unit. */
    public int getNodeCapacity() {
        return nodeSize;
    }

    /** The node that may hold fewer keys than half a node: the root. */
    public long getLastNodeOffset() {
        return treeRootOffset;
    }

    public long getTreeRootOffset() {
        return treeRootOffset;
    }

    /**
     * Set tree root offset.
     * 
     * @param rootOffset
     *            Offset.
     */
    public void setTreeRootOffset(long rootOffset) {
        treeRootOffset = rootOffset;
    }

    /**
     * Set head free block.
     * 
     * @param offset
     *            Offset of the head free block.
     * @param blockNo
     *            Block No.
     */
    public void setHeadFreeBlock(long offset, byte blockNo) {
        // blockNo is 1-based, from 1 to 16. A value of 0 or above 16 throws
        // ArrayIndexOutOfBoundsException.
        headFreeBlocks[blockNo - 1] = offset;
    }

    /**
     * Get head free block by block No.
     * 
     * @param blockNo
     *            Block No.
     * @return Return the free block.
     */
    public long getHeadFreeBlock(byte blockNo) {
        // Same 1-based index as setHeadFreeBlock.
        return headFreeBlocks[blockNo - 1];
    }

    /**
     * Get marked.
     * 
     * @return Return marked.
     */
    public final boolean isMarked() {
        return marked;
    }

    /**
     * Get count.
     * 
     * @return Return the count.
     */
    public final int getCount() {
        return count;
    }

    /**
     * Increment count.
     * 
     * @return Return incremented count.
     */
    public final int incrementCount() {
        count += 1;
        return count;
    }

    /**
     * Decrement count.
     * 
     * @return Return decremented count.
     */
    public final int decrementCount() {
        count -= 1;
        return count;
    }

    /**
     * @see com.ixdaria.obc.Block#parse()
     */
    @SneakyThrows
    protected void parse() {
        // @SneakyThrows lets the checked DbException escape, although parse declares none.
        byte[] bytes = readBytes();
        int offset;
        // Read block store prefix
        for (offset = 0; offset < BlockDbConstants.MAGIC.length; offset++) {
            // A single byte differing from MAGIC rejects the header before any field is read.
            if (bytes[offset] != BlockDbConstants.MAGIC[offset]) throw new DbException(
                    "[FileHeader.parseFirst] FILE_HEADER_PREFIX is not incorrect");
        }
        // file version || node size || block size(bit) || block count ||
        // marked || tree root offset
        version = ByteUtil.readShort(bytes, offset, true);
        offset += 2;
        nodeSize = ByteUtil.readShort(bytes, offset, true);
        offset += 2;
        bitSize = bytes[offset++];
        count = ByteUtil.readInt(bytes, offset, true);
        offset += 4;
        // Only the byte value 1 reads as marked. Any other value reads as false.
        marked = (bytes[offset++] == 1);
        treeRootOffset = readOffset(bytes, offset);
        offset += 6;
        // Free list ||
        for (int i = 0; i < headFreeBlocks.length; i++) {
            headFreeBlocks[i] = readOffset(bytes, offset);
            offset += 6;
        }
    }

    @Override
    public String toString() {
        // Doubled single quotes are MessageFormat's escape for a literal quote.
        return MessageFormat
                .format(
                        "[FileHeader.toString]@{0} lBlockStart=''{1}'' lNextBlockOffset=''0x{2}'' lFirstBlockOffset=''0x{3}'' lLastBlockOffset=''0x{4}''"
                                + "shVersion=''{5}'' shNodeSize=''{6}'' byBlockUnitBitSize=''0x{7}'' lTreeRootOffset=''0x{8}'' alHeadListFreeBlocks[0]=''0x{9}''",
                        (Object[]) new String[] { Integer.toHexString(hashCode()),
                                Long.toHexString(getBlockStart()),
                                Long.toHexString(getNextBlockOffset()),
                                Long.toHexString(getFirstBlockOffset()),
                                Long.toHexString(getLastBlockOffset()),
                                Integer.toHexString(version), Integer.toString(nodeSize),
                                Integer.toHexString(bitSize), Long.toHexString(treeRootOffset),
                                Long.toHexString(headFreeBlocks[0]) });
    }
}
