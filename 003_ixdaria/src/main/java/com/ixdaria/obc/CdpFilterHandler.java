package com.ixdaria.obc;

/**
 * Told of a CDP filter that the CDP filter dialog has added or changed.
 */
public interface CdpFilterHandler
{
	void filterAdded(FileFilter2 filter);

	void filterChanged(FileFilter2 filter);
}
