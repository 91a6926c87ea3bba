package com.ixdaria.obc;

/**
 * A local VMware product driven through its command-line tool (Vmrun).
 */
public interface Hypervisor
{
	boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.Hypervisor.debug"));
}
