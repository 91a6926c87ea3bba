/*
 * Filters each character typed in the contact dialog through the shared KeyEventFilter; pressed
 * and released keys keep the empty handling inherited from KeyAdapter.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.util.KeyEventFilter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ContactKeyAdapter extends KeyAdapter
{
	private final JContactDialog dialog;
	
	ContactKeyAdapter(JContactDialog dialog)
	{
		this.dialog = dialog;
	}
	
	/**
	 * Passes each typed key to {@link KeyEventFilter}.
	 * 
	 * @see java.awt.event.KeyListener#keyTyped(KeyEvent)
	 */
	public void keyTyped(KeyEvent kEvent)
	{
		KeyEventFilter.filter(kEvent);
	}
	
}
