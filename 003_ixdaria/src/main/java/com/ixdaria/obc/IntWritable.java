/*
 * Represents a BlockDB row key as one int that serializes to 4 bytes through ByteConverter and
 * orders numerically. The public constructor takes each value from the static SEED sequence;
 * NEG_ONE and clones use the private constructor and leave the sequence untouched.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.ByteConverter;

/**
 * An int key for BlockDB rows; new instances take the next value of a shared sequence.
 */
public class IntWritable
implements Key2, BlockDbConstants {

    private static final KeySequence SEED = new KeySequence(0);
    public static final IntWritable NEG_ONE = new IntWritable(-1);

    private int value;

    public IntWritable() {
        this(SEED.next());
    }

    private IntWritable(int value) {
        this.value=value;
    }

    public byte[] toBytes() {
        return ByteConverter.intToBytes(this.value, true);
    }

    public int size() {
        return 4;
    }

    /**
     * Reads 4 bytes at ofs, ignores len and returns the next offset; for example, ofs 8 returns
     * 12.
     */
    public int parseBytes(final byte[] buf, int ofs, int len) {
        value=ByteConverter.bytesToInt(buf,ofs,true);
        ofs+=4;
        return ofs;
    }

    /**
     * Any object that is not an IntWritable compares as smaller, so equals returns false for it;
     * hashCode returns the value itself, which keeps it consistent with equals.
     */
    public int compareTo(Object obj) {
        if(!(obj instanceof IntWritable)) {
            return -1;
        }
        IntWritable other = (IntWritable)obj;

        if(value<other.value) {
            return -1;
        } else if(value>other.value) {
            return 1;
        }
        return 0;
    }

    public Object clone() {
        return new IntWritable(this.value);
    }

    public int hashCode() {
        return this.value;
    }

    public boolean equals(Object o) {
        return compareTo(o) == 0;
    }

    /**
     * For example, 255 prints as "0xff" and NEG_ONE as "0xffffffff".
     */
    public String toString() {
        return "0x"+Integer.toHexString(value);
    }
}
