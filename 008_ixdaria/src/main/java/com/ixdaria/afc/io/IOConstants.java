package com.ixdaria.afc.io;

/** Sizes shared by the stream code. */
public interface IOConstants
{
	int BUFFER_SIZE = 65536;
}
