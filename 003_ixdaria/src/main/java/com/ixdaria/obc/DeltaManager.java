/*
 * Holds the listener list and the cancel state that a job's delta generators share. cancel, and
 * stop which only calls it, set a volatile reason that isCancelled and getCancelReason read
 * without locking. Each fire method builds one ObjectEvent and calls the listeners from a copy
 * taken under the lock, so a listener may add or remove listeners during the call.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.EventSource;
import com.ixdaria.afc.event.ObjectEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the delta generators of a backup job: passes their progress to the listeners and
 * tells them when the job cancels (they then stop with an InterruptedIOException).
 */
public class DeltaManager implements EventSource, TaskCallback
{
	private final List<DeltaEventListener> listeners = new ArrayList<DeltaEventListener>();
	/**
	 * Null means not cancelled; cancel stores a null reason as an empty string so the flag still
	 * reads as set.
	 */
	private volatile String cancelReason = null;

	public synchronized void addListener(DeltaEventListener listener)
	{
		// Nulls and duplicates are skipped, so a listener gets each event once.
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(DeltaEventListener listener)
	{
		listeners.remove(listener);
	}

	public void cancel(String reason)
	{
		cancelReason = reason == null ? "" : reason;
	}

	public void stop(String reason)
	{
		cancel(reason);
	}

	public boolean isCancelled()
	{
		return cancelReason != null;
	}

	public String getCancelReason()
	{
		return cancelReason;
	}

	private synchronized DeltaEventListener[] snapshot()
	{
		return listeners.toArray(new DeltaEventListener[listeners.size()]);
	}

	public void fireStart(Object payload)
	{
		ObjectEvent e = new ObjectEvent(this, payload);
		for (DeltaEventListener l : snapshot())
			l.onDeltaStart(e);
	}

	public void firePercent(int percent, Object detail)
	{
		// The payload is a two-element array: the boxed percent, then the detail.
		ObjectEvent e = new ObjectEvent(this, new Object[] { Integer.valueOf(percent), detail });
		for (DeltaEventListener l : snapshot())
			l.onDeltaPercent(e);
	}

	public void fireEnd(Object payload)
	{
		ObjectEvent e = new ObjectEvent(this, payload);
		for (DeltaEventListener l : snapshot())
			l.onDeltaEnd(e);
	}

	public void fireError(Object payload)
	{
		ObjectEvent e = new ObjectEvent(this, payload);
		for (DeltaEventListener l : snapshot())
			l.onDeltaError(e);
	}
}
