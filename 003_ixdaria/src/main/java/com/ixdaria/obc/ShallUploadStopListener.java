package com.ixdaria.obc;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

/**
 * Cancels the scan of an OnShallUploadWatcher when the backup is stopped
 */
class ShallUploadStopListener extends EventListenerAdapter
{
	/**
	 * Each handler below sets the watcher's cancelled flag and resets its local store, when one is
	 * set.
	 */
	private final OnShallUploadWatcher runnable;
	
	ShallUploadStopListener(OnShallUploadWatcher r)
	{
		runnable = r;
	}

	/**
	 * Cancel the running scan.
	 */
	public synchronized void onStopRequested(ObjectEvent event)
	{
		// Handled the same way as cancel, interrupt and abort.
		runnable.cancelled = true;
		if (runnable.localStore != null)
		{
			runnable.localStore.reset();
		}
	}
	
	/**
	 * Cancel the running scan.
	 */
	public synchronized void onCancelRequested(ObjectEvent event)
	{
		runnable.cancelled = true;
		if (runnable.localStore != null)
		{
			runnable.localStore.reset();
		}
	}
	
	/**
	 * Cancel the running scan.
	 */
	public synchronized void onInterruptRequested(ObjectEvent event)
	{
		runnable.cancelled = true;
		if (runnable.localStore != null)
		{
			runnable.localStore.reset();
		}
	}
	
	/**
	 * Cancel the running scan.
	 */
	public synchronized void onAbortRequested(ObjectEvent event)
	{
		runnable.cancelled = true;
		if (runnable.localStore != null)
		{
			runnable.localStore.reset();
		}
	}
}
