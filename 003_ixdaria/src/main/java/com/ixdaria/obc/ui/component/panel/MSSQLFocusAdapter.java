/*
 * Forwards focus gained and focus lost on the MSSQL fields, with their events, to the panel's
 * handlers.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MSSQLFocusAdapter extends FocusAdapter
{
	private final JMSSQLPanel panel;
	
	MSSQLFocusAdapter(JMSSQLPanel panel)
	{
		this.panel = panel;
	}
	
	
    public void focusGained(FocusEvent e)
    {
        panel.onFocusGained(e);
    }

    public void focusLost(FocusEvent e)
    {
        panel.onFocusLost(e);
    }
}
