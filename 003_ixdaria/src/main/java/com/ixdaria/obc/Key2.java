package com.ixdaria.obc;

/**
 * Interface contract that BPTree objects use to compare keys.
 * <p>
 * For a given key, the methods for determining byte size should return the same result as the number
 * of bytes returned from toBytes.
 */
public interface Key2 extends Cloneable, Comparable {
    /**
     * Return byte array representation of the key for storage
     */
    byte[] toBytes();

    /**
     * How many bytes will this Key's byte array representation require?
     */
    int size();

    /**
     * init key from a byte array.
     * 
     * @param bytes
     *            byte[] bytes parsed from the given bytes data
     * @param offset
     *            int offset of the parsing part set to inside the data
     * @param len
     *            int length of the part data to be parsed.
     * @return Return the new offset.
     */
    int parseBytes(byte[] bytes, int offset, int len);

    /**
     * Implement clone
     */
    Object clone();
}
