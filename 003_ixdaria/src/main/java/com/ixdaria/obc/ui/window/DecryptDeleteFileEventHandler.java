/*
 * Relays file events to its progress dialog: each progress event carrying an IdentifiedBackupItem
 * becomes an updateItem call, and the finished event calls finished().
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.IdentifiedBackupItem;
import com.ixdaria.obc.EventListener2;

class DecryptDeleteFileEventHandler extends EventListener2
{
	private final JDecryptDeleteFileProgressDialog dialog;

	DecryptDeleteFileEventHandler(JDecryptDeleteFileProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onProgressItem(ObjectEvent oEvent)
	{
		Object payload = oEvent.getPayload();

		// Payloads that are not IdentifiedBackupItem, including null, are dropped silently.
		if ( payload instanceof IdentifiedBackupItem )
		{
			dialog.updateItem((IdentifiedBackupItem) payload);
		}
	}

	/**
	 * Runs whatever the payload is, because the event's contents are never read.
	 */
	public void onFinished(ObjectEvent oEvent)
	{
		dialog.finished();
	}
}
