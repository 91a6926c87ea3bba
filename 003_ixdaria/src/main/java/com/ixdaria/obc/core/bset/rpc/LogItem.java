/*
 * Holds up to three optional parts of one queued log entry: a message, an upload progress event
 * and dialog counters.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.FileProgressEvent;

public class LogItem
{
	private LogMessage message = null;
	private FileProgressEvent uploadEvent = null;
	private EventCounters dialogEvent = null;

	public LogItem()
	{
		
	}

	/**
	 * Any argument may be null; EventDispatcher.flush skips a null part and still handles the
	 * others.
	 */
	public LogItem(LogMessage message, FileProgressEvent uploadEvent,
		EventCounters dialogEvent)
	{
		this.message = message;
		this.uploadEvent = uploadEvent;
		this.dialogEvent = dialogEvent;
	}

	public LogMessage getMessage()
	{
		return message;
	}

	public void setMessage(LogMessage message)
	{
		this.message = message;
	}

	public FileProgressEvent getUploadEvent()
	{
		return uploadEvent;
	}

	public void setUploadEvent(FileProgressEvent uploadEvent)
	{
		this.uploadEvent = uploadEvent;
	}

	public EventCounters getDialogEvent()
	{
		return dialogEvent;
	}

	public void setDialogEvent(EventCounters dialogEvent)
	{
		this.dialogEvent = dialogEvent;
	}
}
