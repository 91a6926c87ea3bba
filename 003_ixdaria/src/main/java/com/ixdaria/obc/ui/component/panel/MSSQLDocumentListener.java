/*
 * Sends text inserts and removals in the MSSQL fields to the panel, but only while its
 * documentEventsEnabled flag is set.
 */
package com.ixdaria.obc.ui.component.panel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class MSSQLDocumentListener implements DocumentListener
{
	private final JMSSQLPanel panel;
	
	MSSQLDocumentListener(JMSSQLPanel panel)
	{
		this.panel = panel;
	}
	
	
    public void changedUpdate(DocumentEvent e)
    {
    }

    public void insertUpdate(DocumentEvent e)
    {
        if (panel.documentEventsEnabled)
        {
            panel.onDocumentChanged(e);
        }
    }

    public void removeUpdate(DocumentEvent e)
    {
        if (panel.documentEventsEnabled)
        {
            panel.onDocumentChanged(e);
        }
    }
}
