package com.ixdaria.afc.vssdatabase;

/**
 * The Windows Volume Shadow Copy Service writer session of a database backup.
 */
public interface IVSSBasic
{
	void startSnapshot() throws Exception;

	void endSnapshot(boolean success) throws Exception;
}
