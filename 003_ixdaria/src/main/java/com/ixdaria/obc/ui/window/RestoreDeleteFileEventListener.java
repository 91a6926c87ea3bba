/*
 * Connects an EventListener2 event source to the single JRestoreDeleteFileProgressDialog passed at
 * construction. Progress events go to the dialog's updateProgress and the finished event goes to
 * its finish method; the listener keeps no state of its own.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.IdentifiedBackupItem;
import com.ixdaria.obc.EventListener2;

class RestoreDeleteFileEventListener extends EventListener2
{
	private final JRestoreDeleteFileProgressDialog dialog;

	RestoreDeleteFileEventListener(JRestoreDeleteFileProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Only IdentifiedBackupItem payloads update the progress. Any other payload is ignored.
	 */
	public void onProgressItem(ObjectEvent event)
	{
		Object payload = event.getPayload();
		if (payload instanceof IdentifiedBackupItem)
		{
			this.dialog.updateProgress((IdentifiedBackupItem) payload);
		}
	}

	public void onFinished(ObjectEvent event)
	{
		this.dialog.finish();
	}
}
