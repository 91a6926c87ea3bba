package com.ixdaria.afc.jcom;

/**
 * COM support of the current thread (Windows).
 */
public interface IJCom
{
	public void initialize();

	public void initialize(int mode);

	public void uninitialize();

	public boolean good();
}
