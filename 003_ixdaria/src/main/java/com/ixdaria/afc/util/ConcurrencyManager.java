package com.ixdaria.afc.util;

/** Runs a backup's upload and delta tasks side by side, and can hold them; see TaskRunner. */
public class ConcurrencyManager extends TaskRunner
{
	public ConcurrencyManager(String name, int threadCount)
	{
		super(name, threadCount);
	}
}
