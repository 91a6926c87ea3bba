/*
 * Passes each broadcast value to the Mac file source panel's selection update. A null event is
 * passed on as a null value.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.ValueEvent;
import com.ixdaria.obc.ui.component.BroadcastListener;

class MacFileBuSrcSelectionListener implements BroadcastListener
{
	private final JMacFileBuSrcPanel panel;
	
	MacFileBuSrcSelectionListener(JMacFileBuSrcPanel panel)
	{
		this.panel = panel;
	}
	
	
	public void onEvent(ValueEvent event)
    {
        panel.updateSelection(event != null ? event.getValue() : null);
    }
}
