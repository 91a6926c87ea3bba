package com.ixdaria.afc.jcom;

/**
 * An object holding native resources that are released by dispose.
 */
public interface IDisposable
{
	public void dispose();
}
