/*
 * Forwards every item event to handleItemStateChanged, whatever its state and regardless of
 * itemEventsEnabled.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestorerItemStateListener implements ItemListener
{
	private final JFileRestorer restorer;

	RestorerItemStateListener(final JFileRestorer restorer)
	{
		this.restorer = restorer;
	}

	public void itemStateChanged(final ItemEvent ie)
	{
		restorer.handleItemStateChanged(ie);
	}
}
