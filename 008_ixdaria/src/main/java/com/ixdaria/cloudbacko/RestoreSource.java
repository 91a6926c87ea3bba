/*
 * Base of the restore sources: subclasses list read requests and release resources, and cancel()
 * only sets a volatile flag that subclass loops check.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.cloud.CloudQueryException;

import java.io.IOException;
import java.util.Iterator;

public abstract class RestoreSource
{
	protected volatile boolean cancelled = false;

	public abstract Iterator<ReadRequest> iterator() throws CloudQueryException;

	public abstract void close() throws IOException;

	public void cancel()
	{
		cancelled = true;
	}
}
