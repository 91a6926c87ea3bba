package com.ixdaria.afc.cloud;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the bytes read from a storage.
 */
public class TrafficCounter
{
	private final AtomicLong read = new AtomicLong();

	public void addRead(long bytes)
	{
		read.addAndGet(bytes);
	}

	public long getRead()
	{
		return read.get();
	}
}
