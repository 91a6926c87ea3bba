package com.ixdaria.obc;

/**
 * State of an inventory item as the backup sees it: connection and power state of hosts, virtual
 * machines and vApps, and the mode of a virtual disk.
 */
public enum ConnectionState
{
	Unknown, Connected, Disconnected, NotResponse, InAccessible, InActive, InValid, Orphaned,
	PowerOn, PowerOff, Suspended, Running, Stopped, NormalDisc, IndependentDisc, RawDisc
}
