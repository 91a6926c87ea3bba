package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.ObjectEvent;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.function.BiConsumer;

/**
 * Events of a SQL Server backup session, fired by SQLServerMgr and its native library: messages,
 * and the start and end of the session, of each database and of each log backup. Every listener
 * implements {@link Listener}.
 */
public class SQLServerBackupEvent extends GeneralEvent
{
	public interface Listener extends EventListener
	{
		void doInfo(ObjectEvent e);

		void doWarn(ObjectEvent e);

		void doError(ObjectEvent e);

		void doStartBackup(ObjectEvent e);

		void doEndBackup(ObjectEvent e);

		void doStartBackupDatabase(ObjectEvent e);

		void doEndBackupDatabase(ObjectEvent e);

		void doStartBackupLog(ObjectEvent e);

		void doEndBackupLog(ObjectEvent e);
	}

	/** No-op bodies, so a subclass overrides only the events it needs. */
	public static abstract class Adapter implements Listener
	{
		public void doInfo(ObjectEvent e)
		{
		}

		public void doWarn(ObjectEvent e)
		{
		}

		public void doError(ObjectEvent e)
		{
		}

		public void doStartBackup(ObjectEvent e)
		{
		}

		public void doEndBackup(ObjectEvent e)
		{
		}

		public void doStartBackupDatabase(ObjectEvent e)
		{
		}

		public void doEndBackupDatabase(ObjectEvent e)
		{
		}

		public void doStartBackupLog(ObjectEvent e)
		{
		}

		public void doEndBackupLog(ObjectEvent e)
		{
		}
	}

	/** A copy of the registered listeners. */
	public java.util.Collection getAllListeners()
	{
		synchronized (listeners)
		{
			return new ArrayList(listeners);
		}
	}

	private Iterator snapshot()
	{
		synchronized (listeners)
		{
			return new ArrayList(listeners).iterator();
		}
	}

	private void fire(Object s, BiConsumer<Listener, ObjectEvent> call)
	{
		ObjectEvent e = new ObjectEvent(this, s);
		for (Iterator it = snapshot(); it.hasNext();)
			call.accept((Listener) it.next(), e);
	}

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

	public final void fireStartBackupEvent(Object s)
	{
		fire(s, Listener::doStartBackup);
	}

	public final void fireEndBackupEvent(Object s)
	{
		fire(s, Listener::doEndBackup);
	}

	public final void fireStartBackupDatabaseEvent(Object s)
	{
		fire(s, Listener::doStartBackupDatabase);
	}

	public final void fireEndBackupDatabaseEvent(Object s)
	{
		fire(s, Listener::doEndBackupDatabase);
	}

	public final void fireStartBackupLogEvent(Object s)
	{
		fire(s, Listener::doStartBackupLog);
	}

	public final void fireEndBackupLogEvent(Object s)
	{
		fire(s, Listener::doEndBackupLog);
	}
}
