package com.ixdaria.afc.delta;

/**
 * One changed block of an in-file delta: where it goes in the file and its bytes.
 */
public class DeltaEntry
{
	private final long offset;
	private final byte[] data;

	public DeltaEntry(long offset, byte[] data)
	{
		this.offset = offset;
		this.data = data;
	}

	public long getOffset() { return offset; }

	public byte[] getData() { return data; }

	public int getLength() { return data.length; }
}
