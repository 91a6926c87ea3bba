package com.ixdaria.obc;

/**
 * What is left to place while a block is written to its chain: block units and data bytes.
 */
public class WriteCursor
{
	public int unitsRemaining;
	public long bytesRemaining;

	public WriteCursor(int units, long bytes)
	{
		this.unitsRemaining = units;
		this.bytesRemaining = bytes;
	}
}
