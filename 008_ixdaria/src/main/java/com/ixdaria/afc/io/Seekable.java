package com.ixdaria.afc.io;

/**
 * A stream whose read position can be set.
 */
public interface Seekable
{
	void seek(long position);
}
