package com.ixdaria.mapi;

/** A destination task that hears what the other destination tasks of its backup do. */
public interface DestinationActionListener
{
	void onAction(DestinationAction action, String dstinfo);
}
