package com.ixdaria.obc;

/**
 * Numeric id for Rows.
 * <p>
 * Refer to the <code>Row</code> interface.
 */
public class RowId {
    private long value;

    /**
     * Construct a row ID from a row ID.
     * 
     * @param anotherId
     *            Another row ID from which to construct a row ID.
     */
    public RowId(RowId anotherId) {
        // A null source gives the value -1.
        this(anotherId == null ? -1L : anotherId.value);
    }

    /**
     * Construct a row ID from a value.
     * 
     * @param value
     *            Value from which to construct a row ID.
     */
    public RowId(long value) {
        this.value = value;
    }

    /**
     * Get Value.
     * 
     * @return Row ID value.
     */
    public long getValue() {
        return value;
    }

    /**
     * Equals to compare Row ID.
     * 
     * @param other
     *            Row ID in parameter.
     * @return True for the same or false if not.
     */
    public boolean equals(Object other) {
        // A non-RowId argument, including null, throws instead of returning false.
        if (!(other instanceof RowId)) throw new RuntimeException(
                "[IBptree.RowID] other is not of RowID type!");
        RowId o = (RowId) other;
        return value == o.value;
    }

    /**
     * Get Hash Code.
     * 
     * @return Return the hash code of int form.
     */
    public int hashCode() {
        // Keeps only the low 32 bits. For example, 1 and 0x100000001 share a hash.
        return (int) value;
    }

    /**
     * Get Row ID string in hex format.
     * 
     * @return Return the row ID string.
     */
    public String toString() {
        return "Ox" + Long.toHexString(value);
    }
}
