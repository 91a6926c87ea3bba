package com.ixdaria.obc;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * @exclude An implementation of a <code>com.ixdaria.obc.Row</code> object. It stores bytes
 *          in a byte array.
 */
public class SimpleRow implements Row, BlockDbConstants {
    private byte[] value;

    private RowId rowId;

    private Key2 key;

    /**
     * Construct a SimpleRow instance.
     */
    public SimpleRow() {
    }

    /**
     * Construct a SimpleRow instance with a string text as its bytes array.
     * 
     * @param s
     *            String text to get the bytes array.
     */
    public SimpleRow(String s) {
        try {
            if (s == null) value = null;
            else value = s.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException len) {
            throw new RuntimeException(
                    "[IBptree.SimpleRow.init] UnsupportedEncodingException=" + len.getMessage());
        }
    }

    /**
     * Construct a SimpleRow instance from another one.
     * 
     * @param row
     *            Another one SimpleRow instance to copy to a new one.
     */
    public SimpleRow(SimpleRow row) {
        // The key is cloned and the bytes are copied. A null RowId in the source becomes a RowId
        // of -1, and the source row must not be null.
        this(new RowId(row.rowId), row.value, (Key2) (row.key == null ? null : row.key.clone()));
    }

    /**
     * Construct a new SimpleRow instance from a bytes array.
     * 
     * @param val
     *            Bytes array as the content of the SimpleRow.
     */
    public SimpleRow(byte[] val) {
        this(null, val, null);
    }

    private SimpleRow(RowId id, byte[] val, Key2 k) {
        rowId = id;
        key = k;
        // A private copy means later changes to the caller's array do not reach this row.
        if (val == null) value = null;
        else {
            value = new byte[val.length];
            System.arraycopy(val, 0, value, 0, val.length);
        }
    }

    /**
     * Get the string text of the SimpleRow.
     * 
     * @return Return string text of the SimpleRow.
     */
    public String getStringValue() {
        try {
            return new String(value, "UTF8");
        }
        catch (UnsupportedEncodingException len) {
            throw new RuntimeException(
                    "[IBptree.SimpleValue.getStringValue] Unexpected UnsupportedEncodingException",
                    len);
        }
    }

    /**
     * Get the value bytes array of the SimpleRow.
     * 
     * @return Bytes array of the SimpleRow.
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Set value of the SimpleRow.
     * 
     * @param val
     *            Bytes array as the value of the SimpleRow.
     */
    public void setValue(byte[] val) {
        // Stores the given array itself, without copying.
        value = val;
    }

    /**
     * Get the RowID of the Row.
     * 
     * @return RowID of the Row.
     */
    public RowId getRowID() {
        return rowId;
    }

    /**
     * Set the RowID for the Row.
     * 
     * @param id
     *            RowID to set.
     */
    public void setRowID(RowId id) {
        rowId = id;
    }

    /**
     * Get the Key of the Row.
     * 
     * @return Key of the Row.
     */
    public Key2 getKey() {
        return key;
    }

    /**
     * Set the Key for the Row.
     * 
     * @param k
     *            Key to set.
     */
    public void setKey(Key2 k) {
        key = k;
    }

    /**
     * Write the row content to bytes.
     * 
     * @param buff
     *            Buffer bytes to write.
     * @param offset
     *            Offset to start writing.
     * @param length
     *            Length to write.
     * @return Return new offset.
     * @throws DbException
     *             Error or exception occurs.
     */
    public int write(byte[] buff, int offset, final int length) throws DbException {
        // A null buff only measures: the offset still advances by the value length. For example,
        // offset 10 with 5 bytes returns 15. The length argument is not read.
        if (buff != null) System.arraycopy(value, 0, buff, offset, value.length);
        return offset + value.length;
    }

    /**
     * Get Row bytes size.
     * 
     * @return int of Row bytes size.
     * @throws DbException
     *             Error or exception occurs.
     */
    public int getBytesSize() throws DbException {
        return value.length;
    }

    /**
     * To parse bytes array. The RowID is not set here.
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
        int ofs = offset;

        // Copies the bytes so the row does not share buff. Key and RowId are left unchanged.
        value = new byte[length];
        System.arraycopy(buff, offset, value, 0, length);

        return ofs + length;
    }

    /**
     * To compare the SimpleRow with an other one.
     * 
     * @param anotherObject
     *            The other one SimpleRow object to compare.
     * @return True for equal or false if not.
     */
    public boolean equals(Object anotherObject) {
        // Throws for any argument that is not a SimpleRow, including null.
        if (!(anotherObject instanceof SimpleRow)) throw new RuntimeException(
                "[IBptree.SimpleValue.compareTo] other is not of SimpleRow type!");
        final SimpleRow simpleRow = (SimpleRow) anotherObject;
        // A row without a RowId never equals anything, itself included. Otherwise the RowId, key
        // and bytes must all match.
        if (rowId == null || simpleRow.rowId == null) return false;
        else return rowId.equals(simpleRow.getRowID())
                && (key == null || simpleRow.key == null ? key == simpleRow.key : key.equals(simpleRow.key))
                && Arrays.equals(value, simpleRow.value);
    }

    /**
     * Get the hash code.
     * 
     * @return int of the hash code.
     */
    public int hashCode() {
        // Rows equal by equals share a RowId and so a hash. Rows without a RowId all hash to -1.
        return rowId == null ? -1 : rowId.hashCode();
    }

    /**
     * Get the string representation of the SimpleRow.
     * 
     * @return String of the SimpleRow.
     */
    public String toString() {
        try {
            // Doubled single quotes are MessageFormat's escape for a literal quote.
            return MessageFormat.format("[IBptree.SimpleValue] IKey=''{0}'' RowID=''{1}'' Content=''{2}''",
                    (Object[]) new String[] { (key == null ? "null" : key.toString()),
                            (rowId == null ? "null" : rowId.toString()),
                            (value == null ? "null" : new String(value, "UTF8")) });
        }
        catch (UnsupportedEncodingException len) {
            throw new RuntimeException(
                    "[IBptree.SimpleValue.toString] UnsupportedEncodingException="
                            + len.getMessage());
        }
    }

    /**
     * Clone the SimpleRow Object.
     * 
     * @return SimpleRow Object.
     */
    public Object clone() {
        // Copies the key and bytes rather than sharing them.
        return new SimpleRow(this);
    }
}
