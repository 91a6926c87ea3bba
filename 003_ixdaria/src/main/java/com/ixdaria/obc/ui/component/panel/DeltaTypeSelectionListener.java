/*
 * Passes each toggle of the delta-type selection to the panel's static handler, together with the
 * new selected value.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.ui.component.BooleanStateListener;

class DeltaTypeSelectionListener implements BooleanStateListener
{
	private final JAdvancedDeltaTypePanel panel;
	
	DeltaTypeSelectionListener(JAdvancedDeltaTypePanel panel)
	{
		this.panel = panel;
	}
	

	public void onToggled(boolean selected)
	{
        JAdvancedDeltaTypePanel.onDeltaTypeToggled(panel, selected);
    }
}
