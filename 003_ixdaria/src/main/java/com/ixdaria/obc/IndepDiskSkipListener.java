/*
 * Turns an object event into a user-visible notice. The event's string is placed inside a nested
 * resource message. That message is then fired on the owning upload command's backup set event,
 * both as an info event and as a file-status log entry.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.ObjectEvent;

class IndepDiskSkipListener extends EventListenerAdapter {
	private final VMwareUploadCmd owner;

	IndepDiskSkipListener(VMwareUploadCmd vmwareuploadcmd) {
		super();
		owner = vmwareuploadcmd;
	}

	public synchronized void onEvent66(ObjectEvent objectevent) {
		String diskName = objectevent.toString();
		String message = owner.obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", owner.obcRes.getMessage("VMWARE_INDEP_DISK_SKIPPED", diskName));
		owner.backupSetEvent.fireInfoEvent(message);
		FileStatusEvent filestatusevent = new FileStatusEvent();
		filestatusevent.message = message;
		// The log entry is not tied to any file: its path is empty and its count is -1.
		filestatusevent.path = "";
		filestatusevent.count = -1;
		owner.backupSetEvent.fireLogBackupEvent(filestatusevent);
	}
}
