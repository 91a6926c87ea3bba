/*
 * Turns the events of a multi-task backup run into updates of its progress dialog. Most handlers
 * check the payload's type, unpack its fields and call one dialog method or progress bar, dropping
 * payloads of other types or null without error. The interruption handlers only set the dialog's
 * cancelled or failed flag, and completion calls finished(). The three log handlers pass the
 * payload as text with status 0, 1 or 2.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.event.DetailEvent;
import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.event.StatusEvent;
import com.ixdaria.afc.event.SummaryEvent;
import com.ixdaria.afc.event.TimeLeftInfo;
import com.ixdaria.afc.event.UploadedInfo;

class MultitaskProgressEventHandler extends EventListenerAdapter
{
	private final JMultitaskBackupProgressDialog dialog;

	MultitaskProgressEventHandler(JMultitaskBackupProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onCompleted(ObjectEvent oe)
	{
		dialog.finished();
	}

	public void onMessage(ObjectEvent oe)
	{
		// messageReceived is called for every message event before the payload is inspected.
		dialog.messageReceived();

		Object payload = oe.getPayload();

		if ( !(payload instanceof String) )
		{
			return;
		}

		String type = (String) payload;

		// Only "warn" and "erro" reach notifyMessage, the same strings that onLogWarn and
		// onLogError pass directly.
		if ( "warn".equals(type) || "erro".equals(type) )
		{
			dialog.notifyMessage(type);
		}
	}

	public void onInterruptedByUser(ObjectEvent oe)
	{
		// Sets the flag without ending the dialog; within this handler, finished() is called only
		// from onCompleted.
		dialog.cancelled = true;
	}

	public void onInterruptedByError(ObjectEvent oe)
	{
		// Records the failure flag in the same way and leaves the call to finished() to
		// onCompleted.
		dialog.failed = true;
	}

	public void onLogBackup(ObjectEvent oe)
	{
		Object payload = oe.getPayload();

		if ( payload instanceof FileStatusEvent )
		{
			dialog.updateFileStatus(((FileStatusEvent) payload).getPath(), ((FileStatusEvent) payload).getStatus(), ((FileStatusEvent) payload).getMessage());
		}
	}

	public void onFileProgress(ObjectEvent oe)
	{
		Object payload = oe.getPayload();
		if ( payload instanceof FileProgressEvent )
		{
			dialog.updateFileProgress(((FileProgressEvent) payload).getPath(), ((FileProgressEvent) payload).getStatus(), ((FileProgressEvent) payload).getProcessed(), ((FileProgressEvent) payload).getTotal());
		}
	}

	public void onSummary(ObjectEvent oe)
	{
		Object payload = oe.getPayload();
		if ( payload instanceof SummaryEvent )
		{
			dialog.updateSummary(((SummaryEvent) payload).getFileCount(), ((SummaryEvent) payload).getFileSize(), ((SummaryEvent) payload).getTotalSize());
		}
	}

	public void onSetUploadedInfo(ObjectEvent oe)
	{
		Object payload = oe.getPayload();
		if ( payload instanceof UploadedInfo )
		{
			// UploadedInfo exposes count and size as fields, which are read here directly rather
			// than through getters.
			dialog.updateTransfer(((UploadedInfo) payload).count, ((UploadedInfo) payload).size);
		}
	}

	public void onSetTotalPercent(ObjectEvent oe)
	{
		Object payload = oe.getPayload();

		if ( payload instanceof Integer )
		{
			// The percentage feeds the overall backup bar; the delta and local copy percentages go
			// to their own bars in the next two handlers.
			dialog.jBackupProgressBar.setProgress((Integer) payload);
		}
	}

	public void onSetTotalDeltaPercent(ObjectEvent oe)
	{
		Object payload = oe.getPayload();
		if ( payload instanceof Integer )
		{
			dialog.jDeltaProgressBar.setProgress((Integer) payload);
		}
	}

	public void onSetTotalLocalCopyPercent(ObjectEvent oe)
	{
		Object payload = oe.getPayload();

		if ( payload instanceof Integer )
		{
			dialog.jLocalCopyProgressBar.setProgress((Integer) payload);
		}
	}

	public void onStatus(ObjectEvent oe)
	{
		Object payload = oe.getPayload();

		if ( payload instanceof StatusEvent )
		{
			dialog.updateStatus(((StatusEvent) payload).getStatus(), ((StatusEvent) payload).getMessage());
		}
	}

	public void onDetail(ObjectEvent oe)
	{
		Object payload = oe.getPayload();

		if ( payload instanceof DetailEvent )
		{
			dialog.updateDetail(((DetailEvent) payload).getPath(), ((DetailEvent) payload).getType(), ((DetailEvent) payload).getSize(), ((DetailEvent) payload).getTime());
		}
	}

	public void onSetEstimatedTimeLeftInfo(ObjectEvent oe)
	{
		Object payload = oe.getPayload();

		if ( payload instanceof TimeLeftInfo )
		{
			// Only the remaining byte count from the time-left info is used, and it goes to
			// updateTotals.
			dialog.updateTotals(((TimeLeftInfo) payload).remainingBytes);
		}
	}

	public void onSetTransferRate(ObjectEvent oe)
	{
		Object payload = oe.getPayload();

		if ( payload instanceof Long )
		{
			dialog.updateBytes(((Long) payload).longValue());
		}
	}

	/**
	 * The job's log lines are shown as they come; warnings and errors are counted.
	 */
	public void onLogInfo(ObjectEvent oe)
	{
		// String.valueOf turns a null payload into the text "null" instead of failing, and status
		// 0 is passed for info lines.
		dialog.updateStatus(0, String.valueOf(oe.getPayload()));
	}

	public void onLogWarn(ObjectEvent oe)
	{
		// The warning is announced before the status line is updated with code 1.
		dialog.notifyMessage("warn");
		dialog.updateStatus(1, String.valueOf(oe.getPayload()));
	}

	public void onLogError(ObjectEvent oe)
	{
		// Errors follow the same order: notifyMessage first, then a status update with code 2.
		dialog.notifyMessage("erro");
		dialog.updateStatus(2, String.valueOf(oe.getPayload()));
	}
}
