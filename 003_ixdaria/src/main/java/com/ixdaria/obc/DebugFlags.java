package com.ixdaria.obc;

import java.text.SimpleDateFormat;

/**
 * Debug switches of the VMware code (-Dcom.ixdaria.obc.DebugFlags.debug / .eventTrace /
 * .consoleTrace) and the per-hypervisor defaults, indexed by HypervisorType ordinal.
 */
public interface DebugFlags
{
	boolean debugEnabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.DebugFlags.debug"));
	boolean eventTrace = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.DebugFlags.eventTrace"));
	boolean consoleTrace = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.DebugFlags.consoleTrace"));

	/** Labels of watchdog lines. */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	HypervisorType[] HYPERVISOR_TYPES = HypervisorType.values();
	HypervisorType[] vmTypes = HYPERVISOR_TYPES;

	/** vCenter, ESX/ESXi and Server 2 are reached over the network and need a host. */
	boolean[] HOST_REQUIRED = { true, true, true, true, true, false, false, false, false, false, false };

	/** The host a new set of each type starts with: this machine. */
	String[] DEFAULT_HOSTS = { "localhost", "localhost", "localhost", "localhost", "localhost", "localhost", "localhost", "localhost", "localhost", "localhost", "localhost" };

	/** ESX and ESXi sign in as root; the others take the user given. */
	String[] DEFAULT_USERS = { "", "root", "root", "", "", "", "", "", "", "", "" };

	/** ESX and ESXi are also reached over SSH (port 22 by default). */
	boolean[] SSH_PORT_REQUIRED = { false, true, true, false, false, false, false, false, false, false, false };

	/** Backup sets of the remote types back up virtual machines through the host, not files. */
	boolean[] virtualFlags = HOST_REQUIRED;
}
