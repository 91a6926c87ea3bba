/*
 * Queues log items during a backup and later replays them as events on a BackupSetEvent. addEntry
 * appends to a pending list; flush fires each item's events in insertion order and then empties
 * the list. clear throws queued items away without firing them. The class also keeps its own copy
 * of the backup file list so findFile can look up a BackupFile3 by full path.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.ObcRequest;

import java.util.ArrayList;

public class EventDispatcher
{
	private BackupSetEvent event = null;

	private ObcRequest cache = null;
	
	private ArrayList files = null;

	private ArrayList pending = new ArrayList();

	private String name = null;

	public EventDispatcher(String name, BackupSetEvent event)
	{
		this(name, event, new ArrayList());
	}

	public EventDispatcher(String name, BackupSetEvent event, ArrayList files)
	{		
		this.name = name;
		this.event = event;
		// The list is copied, so later changes to the caller's list are not seen by findFile.
		this.files = new ArrayList(files);
	}

	public void addEntry(LogItem item)
	{
		pending.add(item);
	}

	public ObcRequest getCache()
	{
		return cache;
	}

	/**
	 * Scans the list in order and matches the full path exactly. With duplicate paths the first
	 * file wins; no match returns null.
	 */
	public BackupFile3 findFile(String path)
	{
		for (int i = 0; i < this.files.size(); i++)
		{
			BackupFile3 file = (BackupFile3)this.files.get(i);
			if (file.getFullPath().equals(path))
				return file;
		}
		
		return null;
	}

	public void clear()
	{
		if (cache != null)
			cache.clear();
		pending.clear();
	}

	/**
	 * A message is handled first, then the upload event, then the dialog event. Type "erro" or
	 * "warn" fires the matching log event and any other type fires info. isReportToServer adds a
	 * server event that carries only the text.
	 */
	public void flush()
	{
		for (int i = 0; i < pending.size(); i++)
		{
			LogItem item = (LogItem)pending.get(i);

			LogMessage message = item.getMessage();
			FileProgressEvent uploadEvent = item.getUploadEvent();
			EventCounters dialogEvent = item.getDialogEvent();

			if (message != null)
			{
				EventDetail detail = new EventDetail(message.getTime(), message.getText());
				if (message.getType().equals("erro"))
				{
					event.fireLogErrorEvent(detail);

					if (message.isReportToServer())
						event.fireLogServerErrorEvent(message.getText());
				}
				else if (message.getType().equals("warn"))
				{
					event.fireLogWarnEvent(detail);

					if (message.isReportToServer())
						event.fireLogServerWarnEvent(message.getText());
				}
				else
				{
					event.fireLogInfoEvent(detail);

					if (message.isReportToServer())
						event.fireLogServerInfoEvent(message.getText());
				}
			}

			if (uploadEvent != null)
			{
				// An empty FileStatusEvent is fired before the upload event itself.
				event.fireLogBackupEvent(new FileStatusEvent());

				event.fireLogUploadEvent(uploadEvent);
			}

			if (dialogEvent != null)
			{
				event.fireSetBackupDialogEvent(dialogEvent);
			}
		}

		pending.clear();
	}

}
