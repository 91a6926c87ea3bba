/*
 * Calls onSettingChanged on each registered listener, in insertion order.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.RestoreMarker;

import java.util.EventListener;
import java.util.LinkedList;

public class SettingListenerList implements RestoreMarker
{
	private LinkedList listeners = new LinkedList();

	public void notifyListeners()
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			SettingChangeListener	listener = (SettingChangeListener)listeners.get(i);
			listener.onSettingChanged();
		} // end for loop
	} // notifyListeners

	/**
	 * Any EventListener is accepted and duplicates are kept, but notifyListeners casts each entry
	 * to SettingChangeListener, so other types fail there.
	 */
	public void addListener(EventListener listener)
	{
		listeners.add(listener);
	} // addListener
} // SettingListenerList class
