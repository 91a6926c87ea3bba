/*
 * Listens for job events of one LocalBackupTask. It turns transfer-info events into lines in the
 * task's info log, and on stop, cancel or interrupt it marks the task stopped and cancels its
 * change-file input. Transfer-status events are ignored.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.event.TransferEvent;

class LocalBackupJobListener extends EventListenerAdapter
{
    private final LocalBackupTask task;

    LocalBackupJobListener(LocalBackupTask task)
    {
        this.task = task;
    }

	public synchronized void onTransferStatus( ObjectEvent a_objEvent)
	{
	}

	/**
	 * A count of -1 means there is no count, so the message uses the shorter format. An empty
	 * target leaves only the source name. For example, source "a" with target "b" becomes "a ->
	 * b".
	 */
	public synchronized void onTransferInfo( ObjectEvent a_objEvent)
	{
	    TransferEvent trf = (TransferEvent) a_objEvent.getPayload();
		String type = trf.getType();
		String messageId = trf.getLabel();

		int failureCount = trf.getCount();
		String source = trf.getSource();
		String target = trf.getTarget();
		String itemName = source;
		if( !"".equals(target))
			itemName = itemName + " -> "+target;
		String message;
		if( failureCount != -1)
			message = task.resources.getMessage( "BS_GENERAL_PROCESS_SMSG", messageId, new Integer( failureCount), itemName);
		else
			message = task.resources.getMessage( "BS_GENERAL_MSG", messageId, itemName);

		// The formatted text passes through the task's encodeMessage before it is logged with the
		// event's type.
		String safeMsg = task.encodeMessage(message);
		task.backupSetEvent.fireLogInfoEvent( new EventDetail(type, safeMsg));
	}

	public void onBackupStopped(ObjectEvent a_event) 
	{
		// All three handlers do the same thing: they set the task's stopped flag first, then
		// cancel the change-file input if there is one.
		task.stopped = true;
		if( task.changeFileInput != null )
			task.changeFileInput.cancel();
				
	}

	public void onBackupCancelled(ObjectEvent a_event) 
	{
		task.stopped = true;
		if( task.changeFileInput != null )
			task.changeFileInput.cancel();
	}

	public void onBackupInterrupted(ObjectEvent a_event) 
	{
		task.stopped = true;
		if( task.changeFileInput != null )
			task.changeFileInput.cancel();
	}    
}
