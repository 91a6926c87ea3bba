package com.ixdaria.obx.util.netshare;

/**
 * An entry of the list of network shares that a run needs mounted.
 */
public interface NetShareItem<E extends NetShareItem<E>>
{
	public NetShare getNetShare();
}
