/*
 * Turns the decryption events of a restore into calls on JRestoreProgressDialog, unpacking each
 * event's payload by its type. A payload of an unexpected type is ignored, so that handler does
 * nothing rather than throwing a ClassCastException.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.CountEvent;
import com.ixdaria.obc.DecryptEventAdapter;
import com.ixdaria.obc.ItemInfoEvent;
import com.ixdaria.obc.LogEvent;

class RestoreProgressListener extends DecryptEventAdapter {

	private final JRestoreProgressDialog dialog;

	RestoreProgressListener(JRestoreProgressDialog dialog) {
		this.dialog = dialog;
	}

	public void onStart(ObjectEvent oe) {
		this.dialog.restoreStarted();
	}

	public void onMessage(ObjectEvent oe) {
		// The dialog is told of every message, even when the payload is not a string; only
		// payloads equal to warn or erro also update the log status.
		this.dialog.messageReceived();
		Object o = oe.getPayload();
		if (!(o instanceof String)) {
			return;
		}
		String type = (String) o;
		if ("warn".equals(type) || "erro".equals(type)) {
			this.dialog.showLogStatus(type);
		}
	}

	public void onStatusUpdate(ObjectEvent oe) {
		Object o = oe.getPayload();
		if (o instanceof ItemInfoEvent) {
			this.dialog.updateItemInfo(((ItemInfoEvent) o).getAction(),
					    ((ItemInfoEvent) o).getPath(),
						((ItemInfoEvent) o).getDetail());
		}
	}

	public void onPercent(ObjectEvent oe) {
		Object o = oe.getPayload();
		if (o instanceof Integer) {
			// The percent value is passed on unchanged, with no range check here.
			this.dialog.setProgress(((Integer) o).intValue());
		}
	}

	public void onItemProgress(ObjectEvent oe) {
		Object o = oe.getPayload();
		if (o instanceof CountEvent) {
			// Count and total come from the same CountEvent and are passed on together.
			this.dialog.updateCount(((CountEvent) o).getCount(), ((CountEvent) o).getTotal());
		}
	}

	public void onWarning(ObjectEvent oe) {
		Object o = oe.getPayload();
		if (o instanceof LogEvent) {
			this.dialog.addLog(((LogEvent) o).getType(), ((LogEvent) o).getMessage());
		}
	}
	
	public void onBytes(ObjectEvent oe) {
		final Object payload = oe.getPayload();
		if (payload instanceof Long) {
			dialog.updateBytes(((Long) payload).longValue());
		}
	}
}
