/*
 * Forwards only SELECTED events to handleOtherItemSelected, and only while itemEventsEnabled is
 * set. Deselections and events while disabled are dropped.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestorerOtherSelectionStateListener implements ItemListener
{
	private final JFileRestorer restorer;

	RestorerOtherSelectionStateListener(final JFileRestorer restorer)
	{
		this.restorer = restorer;
	}

	public void itemStateChanged(final ItemEvent ie)
	{
		if (ie.getStateChange() == ItemEvent.SELECTED && restorer.itemEventsEnabled)
		{
			restorer.handleOtherItemSelected(ie);
		}
	}
}
