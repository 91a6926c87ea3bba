package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.BackupOptions;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

/**
 * The dispatcher that drains a request generator's queue to the server.
 */
public class RequestDispatcher extends BackupSetDispatcher
{
	public RequestDispatcher(BackupSetEvent backupSetEvent, BackupOptions requestQueue, RequestGenerator backupSet)
	{
		super(backupSetEvent, requestQueue, backupSet);
	}
}
