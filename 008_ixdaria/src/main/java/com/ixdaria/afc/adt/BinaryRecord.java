package com.ixdaria.afc.adt;

/**
 * A record of fixed binary layout, kept packed in a {@link RecordList}: it writes its fields to and
 * reads them from a byte array. Each field takes at most 8 bytes.
 */
public interface BinaryRecord
{
	void read(byte[] bData, int dataStartPos);

	void write(byte[] bData, int dataStartPos);

	int getFieldCount();

	/**
	 * A new, empty record of the same type, to read into.
	 */
	BinaryRecord newInstance();
}
