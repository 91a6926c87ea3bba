/*
 * Marks the owning spool logic as cancelled and stops its running wbadmin job whenever one of four
 * event callbacks fires, using the owner's context, resources and event source; the owner
 * registers this listener only while run() is spooling.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

class SpoolMSSvr08Listener extends EventListenerAdapter
{

	private final SpoolMSSvr08Logic owner;

	SpoolMSSvr08Listener(SpoolMSSvr08Logic owner)
	{

		super();
		this.owner = (owner);
	}

	public synchronized void onEvent9(ObjectEvent ee)
	{
		// Setting the flag before stopping the job lets spool() treat a -3 status as a
		// cancellation, not a failure, so no SpoolFailed marker is written.
		SpoolMSSvr08Logic.setCancelled(owner, true);
		BackupTask.stopWbadminJob(owner.context, owner.obcRes, owner.backupSetEvent);
	}

	public synchronized void onEvent10(ObjectEvent ee)
	{
		SpoolMSSvr08Logic.setCancelled(owner, true);
		BackupTask.stopWbadminJob(owner.context, owner.obcRes, owner.backupSetEvent);
	}

	public synchronized void onEvent11(ObjectEvent ee)
	{
		SpoolMSSvr08Logic.setCancelled(owner, true);
		BackupTask.stopWbadminJob(owner.context, owner.obcRes, owner.backupSetEvent);
	}

	public synchronized void onEvent14(ObjectEvent ee)
	{
		SpoolMSSvr08Logic.setCancelled(owner, true);
		BackupTask.stopWbadminJob(owner.context, owner.obcRes, owner.backupSetEvent);
	}
}
