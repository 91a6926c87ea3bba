/*
 * Abstract positional cache file whose reads and writes take an absolute offset, ended by close.
 */
package com.ixdaria.cloudbacko;

import java.io.IOException;

public abstract class CacheHandle
{
	public abstract void close() throws IOException;
	
	public abstract int read(long offset, byte[] buf, int pos, int len) throws IOException;
	
	public abstract void write(long offset, byte[] buf, int len) throws IOException;
}
