/*
 * Turns each fire call into a call of the matching Listener method on every registered listener.
 * Each fire method passes its payload and a method reference to fire. fire wraps the payload once
 * in an ObjectEvent and hands that same object to each listener in turn. It reads the listeners
 * from the inherited listeners collection, which it copies before each pass.
 */
package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.ObjectEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.BiConsumer;

/**
 * Events of an Exchange database backup or restore, fired by MSExchangeBackupManager and its
 * native library: messages, snapshots, and the start and end of each server, service, storage
 * group, database, file and log step. Every listener implements {@link Listener}.
 */
public class MSExchangeBackupEvent extends GeneralEvent
{
	/**
	 * Adding a method here forces every class that implements Listener directly to define it;
	 * subclasses of Adapter only need an empty body added there.
	 */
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
		/**
		 * Adapter is abstract even though it defines every Listener method, so it can only be used
		 * through a subclass.
		 */
		public void doUpdateDatabase(ObjectEvent e)
		{
		}
	}

	/**
	 * Copies the listeners while holding their lock and returns an iterator over the copy, so
	 * firing never walks the live collection; a listener added or removed during a pass is seen
	 * from the next fire on.
	 */
	private Iterator snapshot()
	{
		// The lock is the listeners object itself, so code that changes the list has to lock on it
		// too for this copy to be consistent.
		synchronized (listeners)
		{
			return new ArrayList(listeners).iterator();
		}
	}

	/**
	 * The method reference picks which Listener method runs; e.g. fireWarnEvent("low space")
	 * builds one ObjectEvent and calls doWarn with it on each listener, in copy order.
	 */
	private void fire(Object s, BiConsumer<Listener, ObjectEvent> call)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		// Each element is cast to Listener, so anything else in the list throws ClassCastException
		// here; an exception from a listener ends the loop and reaches the caller, so later
		// listeners miss that event.
		for (Iterator it = snapshot(); it.hasNext();)
			call.accept((Listener) it.next(), e);
	}

	/**
	 * fireInfoEvent, fireWarnEvent and fireErrorEvent are the only non-final fire methods, so a
	 * subclass can reroute messages but not the progress events below.
	 */
	public void fireInfoEvent(Object s)
	{
		fire(s, Listener::doInfo);
	}

	public void fireWarnEvent(Object s)
	{
		fire(s, Listener::doWarn);
	}

	public void fireErrorEvent(Object s)
	{
		fire(s, Listener::doError);
	}

	public final void fireStartSnapShotEvent(Object s)
	{
		fire(s, Listener::doStartSnapShot);
	}

	public final void fireFinishSnapShotEvent(Object s)
	{
		fire(s, Listener::doFinishSnapShot);
	}

	public final void fireRetrySnapShotEvent(Object s)
	{
		fire(s, Listener::doRetrySnapShot);
	}

	public final void fireStartBackupEvent(Object s)
	{
		fire(s, Listener::doStartBackup);
	}

	public final void fireEndBackupEvent(Object s)
	{
		fire(s, Listener::doEndBackup);
	}

	public final void fireStartBackupServerEvent(Object s)
	{
		fire(s, Listener::doStartBackupServer);
	}

	public final void fireEndBackupServerEvent(Object s)
	{
		fire(s, Listener::doEndBackupServer);
	}

	public final void fireStartBackupServiceEvent(Object s)
	{
		fire(s, Listener::doStartBackupService);
	}

	public final void fireEndBackupServiceEvent(Object s)
	{
		fire(s, Listener::doEndBackupService);
	}

	public final void fireStartBackupStorageGroupEvent(Object s)
	{
		fire(s, Listener::doStartBackupStorageGroup);
	}

	public final void fireEndBackupStorageGroupEvent(Object s)
	{
		fire(s, Listener::doEndBackupStorageGroup);
	}

	public final void fireStartBackupDatabaseEvent(Object s)
	{
		fire(s, Listener::doStartBackupDatabase);
	}

	public final void fireEndBackupDatabaseEvent(Object s)
	{
		fire(s, Listener::doEndBackupDatabase);
	}

	public final void fireStartBackupFileEvent(Object s)
	{
		fire(s, Listener::doStartBackupFile);
	}

	public final void fireEndBackupFileEvent(Object s)
	{
		fire(s, Listener::doEndBackupFile);
	}

	public final void fireStartBackupLogEvent(Object s)
	{
		fire(s, Listener::doStartBackupLog);
	}

	public final void fireEndBackupLogEvent(Object s)
	{
		fire(s, Listener::doEndBackupLog);
	}

	public final void fireStartTruncateLogEvent(Object s)
	{
		fire(s, Listener::doStartTruncateLog);
	}

	public final void fireEndTruncateLogEvent(Object s)
	{
		fire(s, Listener::doEndTruncateLog);
	}

	public final void fireRemoveLogFileEvent(Object s)
	{
		fire(s, Listener::doRemoveLogFile);
	}

	/**
	 * Restore events start here; they and the dismount, mount, suspend, resume and update events
	 * below go to the same listeners as the backup events, so one listener sees both.
	 */
	public final void fireStartRestoreDatabaseEvent(Object s)
	{
		fire(s, Listener::doStartRestoreDatabase);
	}

	public final void fireEndRestoreDatabaseEvent(Object s)
	{
		fire(s, Listener::doEndRestoreDatabase);
	}

	public final void fireDismountDatabaseEvent(Object s)
	{
		fire(s, Listener::doDismountDatabase);
	}

	public final void fireMountDatabaseEvent(Object s)
	{
		fire(s, Listener::doMountDatabase);
	}

	public final void fireRestoreFileToDatabaseEvent(Object s)
	{
		fire(s, Listener::doRestoreFileToDatabase);
	}

	public final void fireSuspendDatabaseEvent(Object s)
	{
		fire(s, Listener::doSuspendDatabase);
	}

	public final void fireResumeDatabaseEvent(Object s)
	{
		fire(s, Listener::doResumeDatabase);
	}

	public final void fireUpdateDatabaseEvent(Object s)
	{
		// Each fire method passes a different Listener method reference; reusing one would send
		// two events to the same handler.
		fire(s, Listener::doUpdateDatabase);
	}
}
