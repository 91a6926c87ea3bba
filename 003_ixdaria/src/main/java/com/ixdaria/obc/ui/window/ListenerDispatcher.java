package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.RestoreMarker;

import java.util.EventListener;
import java.util.LinkedList;

public class ListenerDispatcher implements RestoreMarker
{
	/**
	 * addListener accepts any EventListener, but both fire methods cast each entry to
	 * ItemSelectionListener, so any other type throws ClassCastException when an event is fired.
	 * Listeners are called in the order they were added. A listener added twice is called twice,
	 * and remove drops only its first entry.
	 */
	private LinkedList listeners = new LinkedList();

	/**
	 * Notifies all listeners that an item has been selected.
	 *
	 * @param result Reference to the element which was selected.
	 */
	public void fireSelected(BackupSkipResult result)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			ItemSelectionListener listener = (ItemSelectionListener) listeners
					.get(i);
			listener.onItemSelected(result);
		}
	}

	/**
	 * Notifies all listeners that an item has been deselected.
	 *
	 * @param result Reference to the element which was deselected.
	 */
	public void fireDeselected(BackupSkipResult result)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			ItemSelectionListener listener = (ItemSelectionListener) listeners
					.get(i);
			listener.onItemDeselected(result);
		}
	}

	/**
	 * Adds a listener to the list.
	 *
	 * @param listener Listener to be notified of selection events.
	 */
	public void addListener(EventListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Removes a listener from the list.
	 *
	 * @param listener Listener to be removed from the listener list.
	 */
	public void removeListener(EventListener listener)
	{
		if (listener == null)
		{
			return;
		}

		listeners.remove(listener);
	}
}
