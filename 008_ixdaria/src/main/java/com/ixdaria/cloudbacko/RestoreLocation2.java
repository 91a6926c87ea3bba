package com.ixdaria.cloudbacko;

/**
 * Where a restore writes to.
 */
public abstract class RestoreLocation2
{
	public abstract String getType();
}
