/*
 * Forwards every item event to handleSecondItemStateChanged, whatever its state and regardless of
 * itemEventsEnabled.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestorerSecondItemStateListener implements ItemListener
{
	private final JFileRestorer restorer;

	RestorerSecondItemStateListener(final JFileRestorer restorer)
	{
		this.restorer = restorer;
	}

	public void itemStateChanged(final ItemEvent ie)
	{
		restorer.handleSecondItemStateChanged(ie);
	}
}
