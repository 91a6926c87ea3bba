package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.ObjectEvent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Events of an Exchange database backup or restore, fired by MSExchangeBackupManager and its
 * native library: messages, snapshots, and the start and end of each server, service, storage
 * group, database, file and log step. Every listener implements {@link Listener}.
 */
public class MSExchangeBackupEvent extends GeneralEvent
{
	public interface Listener extends java.util.EventListener
	{
		void doInfo(ObjectEvent e);
		void doWarn(ObjectEvent e);
		void doError(ObjectEvent e);
		void doStartSnapShot(ObjectEvent e);
		void doFinishSnapShot(ObjectEvent e);
		void doRetrySnapShot(ObjectEvent e);
		void doStartBackup(ObjectEvent e);
		void doEndBackup(ObjectEvent e);
		void doStartBackupServer(ObjectEvent e);
		void doEndBackupServer(ObjectEvent e);
		void doStartBackupService(ObjectEvent e);
		void doEndBackupService(ObjectEvent e);
		void doStartBackupStorageGroup(ObjectEvent e);
		void doEndBackupStorageGroup(ObjectEvent e);
		void doStartBackupDatabase(ObjectEvent e);
		void doEndBackupDatabase(ObjectEvent e);
		void doStartBackupFile(ObjectEvent e);
		void doEndBackupFile(ObjectEvent e);
		void doStartBackupLog(ObjectEvent e);
		void doEndBackupLog(ObjectEvent e);
		void doStartTruncateLog(ObjectEvent e);
		void doEndTruncateLog(ObjectEvent e);
		void doRemoveLogFile(ObjectEvent e);
		void doStartRestoreDatabase(ObjectEvent e);
		void doEndRestoreDatabase(ObjectEvent e);
		void doDismountDatabase(ObjectEvent e);
		void doMountDatabase(ObjectEvent e);
		void doRestoreFileToDatabase(ObjectEvent e);
		void doSuspendDatabase(ObjectEvent e);
		void doResumeDatabase(ObjectEvent e);
		void doUpdateDatabase(ObjectEvent e);
	}

	/** No-op bodies, so a subclass overrides only the events it needs. */
	public static abstract class Adapter implements Listener
	{		public void doInfo(ObjectEvent e)
		{
		}
		public void doWarn(ObjectEvent e)
		{
		}
		public void doError(ObjectEvent e)
		{
		}
		public void doStartSnapShot(ObjectEvent e)
		{
		}
		public void doFinishSnapShot(ObjectEvent e)
		{
		}
		public void doRetrySnapShot(ObjectEvent e)
		{
		}
		public void doStartBackup(ObjectEvent e)
		{
		}
		public void doEndBackup(ObjectEvent e)
		{
		}
		public void doStartBackupServer(ObjectEvent e)
		{
		}
		public void doEndBackupServer(ObjectEvent e)
		{
		}
		public void doStartBackupService(ObjectEvent e)
		{
		}
		public void doEndBackupService(ObjectEvent e)
		{
		}
		public void doStartBackupStorageGroup(ObjectEvent e)
		{
		}
		public void doEndBackupStorageGroup(ObjectEvent e)
		{
		}
		public void doStartBackupDatabase(ObjectEvent e)
		{
		}
		public void doEndBackupDatabase(ObjectEvent e)
		{
		}
		public void doStartBackupFile(ObjectEvent e)
		{
		}
		public void doEndBackupFile(ObjectEvent e)
		{
		}
		public void doStartBackupLog(ObjectEvent e)
		{
		}
		public void doEndBackupLog(ObjectEvent e)
		{
		}
		public void doStartTruncateLog(ObjectEvent e)
		{
		}
		public void doEndTruncateLog(ObjectEvent e)
		{
		}
		public void doRemoveLogFile(ObjectEvent e)
		{
		}
		public void doStartRestoreDatabase(ObjectEvent e)
		{
		}
		public void doEndRestoreDatabase(ObjectEvent e)
		{
		}
		public void doDismountDatabase(ObjectEvent e)
		{
		}
		public void doMountDatabase(ObjectEvent e)
		{
		}
		public void doRestoreFileToDatabase(ObjectEvent e)
		{
		}
		public void doSuspendDatabase(ObjectEvent e)
		{
		}
		public void doResumeDatabase(ObjectEvent e)
		{
		}
		public void doUpdateDatabase(ObjectEvent e)
		{
		}
	}

	private Iterator snapshot()
	{
		synchronized (listeners)
		{
			return new ArrayList(listeners).iterator();
		}
	}

	public void fireInfoEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doInfo(e);
	}

	public void fireWarnEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doWarn(e);
	}

	public void fireErrorEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doError(e);
	}

	public final void fireStartSnapShotEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartSnapShot(e);
	}

	public final void fireFinishSnapShotEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doFinishSnapShot(e);
	}

	public final void fireRetrySnapShotEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doRetrySnapShot(e);
	}

	public final void fireStartBackupEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartBackup(e);
	}

	public final void fireEndBackupEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doEndBackup(e);
	}

	public final void fireStartBackupServerEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartBackupServer(e);
	}

	public final void fireEndBackupServerEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doEndBackupServer(e);
	}

	public final void fireStartBackupServiceEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartBackupService(e);
	}

	public final void fireEndBackupServiceEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doEndBackupService(e);
	}

	public final void fireStartBackupStorageGroupEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartBackupStorageGroup(e);
	}

	public final void fireEndBackupStorageGroupEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doEndBackupStorageGroup(e);
	}

	public final void fireStartBackupDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartBackupDatabase(e);
	}

	public final void fireEndBackupDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doEndBackupDatabase(e);
	}

	public final void fireStartBackupFileEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartBackupFile(e);
	}

	public final void fireEndBackupFileEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doEndBackupFile(e);
	}

	public final void fireStartBackupLogEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartBackupLog(e);
	}

	public final void fireEndBackupLogEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doEndBackupLog(e);
	}

	public final void fireStartTruncateLogEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartTruncateLog(e);
	}

	public final void fireEndTruncateLogEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doEndTruncateLog(e);
	}

	public final void fireRemoveLogFileEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doRemoveLogFile(e);
	}

	public final void fireStartRestoreDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doStartRestoreDatabase(e);
	}

	public final void fireEndRestoreDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doEndRestoreDatabase(e);
	}

	public final void fireDismountDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doDismountDatabase(e);
	}

	public final void fireMountDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doMountDatabase(e);
	}

	public final void fireRestoreFileToDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doRestoreFileToDatabase(e);
	}

	public final void fireSuspendDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doSuspendDatabase(e);
	}

	public final void fireResumeDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doResumeDatabase(e);
	}

	public final void fireUpdateDatabaseEvent(Object s)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			((Listener) it.next()).doUpdateDatabase(e);
	}
}
