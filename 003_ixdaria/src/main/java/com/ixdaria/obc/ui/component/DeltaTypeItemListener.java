/*
 * Converts an item selection change into a boolean, applies it to the owning JDeltaTypeItem
 * together with its delta type, then reports it to that item's state listener.
 */
package com.ixdaria.obc.ui.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DeltaTypeItemListener implements ItemListener
{
	private final JDeltaTypeItem item;

	DeltaTypeItemListener(JDeltaTypeItem item)
	{
		this.item = item;
	}

	/* (non-Javadoc)
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent) */
	public void itemStateChanged(ItemEvent e)
	{
		// Any state change other than SELECTED, such as DESELECTED, leaves this false.
		boolean b = false;
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			b = true;
		}

		item.applyState(b, item.deltaType);
		item.event.onToggled(b);
	}

}
