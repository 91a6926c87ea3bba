package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;

/**
 * A VMware Server 2 host: reached through the same web service as vCenter and ESX, with its
 * datastore files over HTTP.
 */
public class VMHostServer2 extends VMHostBase
{
	/** Uploads are flushed each time this many bytes are pending. */
	public static final int flushBlockSize = Integer.getInteger("com.ixdaria.obc.VMHostServer2.flushBlockSize", 1024 * 1024).intValue();

	public VMHostServer2(String serverName, String userName, String password, String port, String sshPort,
			BackupSetEvent event, HypervisorType vmType)
	{
		super(serverName, userName, password, port, sshPort, event, vmType);
	}
}
