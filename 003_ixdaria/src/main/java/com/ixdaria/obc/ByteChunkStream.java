/*
 * Contract for writing and reading byte arrays by length and reporting how many bytes are
 * available.
 */
package com.ixdaria.obc;

public interface ByteChunkStream
{
	public void write( byte bytes[], int len );

	public void read( byte bytes[], int len );

	public int available();

}
