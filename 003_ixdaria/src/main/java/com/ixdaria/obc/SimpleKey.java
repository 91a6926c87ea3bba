package com.ixdaria.obc;

import java.io.UnsupportedEncodingException;

/**
 * @exclude An implementation of the <code>Key2</code> interface that manages a string for
 *          comparisons.
 */
public class SimpleKey implements Key2, BlockDbConstants {
    private String text;

    /**
     * Construct an empty SimpleKey.
     */
    public SimpleKey() {
    }

    /**
     * Construct a SimpleKey from another one.
     * 
     * @param key
     *            Another one SimpleKey to copy.
     */
    public SimpleKey(SimpleKey key) {
        // The source key must not be null. The text reference itself is shared.
        text = key.text;
    }

    /**
     * Construct a new SimpleKey from a string text.
     * 
     * @param text
     *            String text for the new SimpleKey.
     */
    public SimpleKey(String text) {
        this.text = text;
    }

    /**
     * Set text string.
     * 
     * @param text
     *            String text to set.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Get text string.
     * 
     * @return String text.
     */
    public String getText() {
        return text;
    }

    /**
     * Get the UTF-8 bytes array of the text.
     * 
     * @return Bytes array of the text string.
     */
    public byte[] toBytes() {
        // A null text throws NullPointerException here and in size.
        try {
            return text.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException len) {
            throw new RuntimeException(
                    "[IBptree.SimpleKey.init] UnsupportedEncodingException=" + len.getMessage());
        }
    }

    /**
     * int size.
     * 
     * @return Return the size.
     */
    public int size() {
        // Counts UTF-8 bytes, not characters, and encodes on every call. For example, "é" counts
        // as 2.
        return toBytes().length;
    }

    /**
     * To parse bytes array.
     * 
     * @param buff
     *            Bytes array to parse.
     * @param offset
     *            Offset of the bytes part.
     * @param length
     *            Length of the bytes part.
     * @return Return int of the new offset.
     */
    public int parseBytes(byte[] buff, int offset, int length) {
        try {
            // Decodes exactly length bytes and returns the offset after them.
            text = new String(buff, offset, length, "UTF8");
            return offset + length;
        }
        catch (UnsupportedEncodingException len) {
            throw new RuntimeException(
                    "[IBptree.SimpleKey.parseBytes] UnsupportedEncodingException="
                            + len.getMessage());
        }
    }

    /**
     * Check inside the two being equal or not.
     * 
     * @param other
     *            Other one object to compare.
     * @return True for equal or false if not.
     */
    public boolean equals(Object other) {
        // Delegates to compareTo, so a non-SimpleKey argument throws instead of returning false.
        return compareTo(other) == 0;
    }

    /**
     * To compare the object with other object.
     *
     * @param other
     *            Other object to compare with.
     * @return int of the comparison result. The returned value is 0 if the objects are equal. It is a
     *         negative value if this object is less than the other. Or, it is a positive value if this
     *         object is greater than the other.
     */
    public int compareTo(Object other) {
        if (!(other instanceof SimpleKey)) {
            throw new RuntimeException(
                    "[IBptree.SimpleKey.compareTo] other is not of SimpleKey type!");
        }
        SimpleKey o = (SimpleKey) other;
        // A null text sorts before any non-null text and equals another null text.
        if (text == null) {
            if (o.text == null) return 0;
            else return -1;
        }
        else {
            if (o.text == null) return 1;
            else return text.compareTo(o.text);
        }
    }

    /**
     * Clone the SimpleKey.
     * 
     * @return SimpleKey Object.
     */
    public Object clone() {
        return new SimpleKey(text);
    }

    /**
     * Get the hash code.
     * 
     * @return int of the hash code.
     */
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }

    /**
     * Get the string representation of the object.
     * 
     * @return Return the string of the SimpleKey object.
     */
    public String toString() {
        return "[IBptree.SimpleKey] Key='" + text + "'";
    }
}
