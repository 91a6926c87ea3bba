package com.ixdaria.obcs;

/**
 * A named binary value of a request to the backup server.
 */
public interface Param
{
	String getName();

	byte[] getValue();
}
