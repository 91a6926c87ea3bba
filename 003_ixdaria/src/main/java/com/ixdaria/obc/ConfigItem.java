package com.ixdaria.obc;

/** An item of a virtualization host's configuration (a host, a node of its inventory). */
public interface ConfigItem extends DebugFlags
{
}
