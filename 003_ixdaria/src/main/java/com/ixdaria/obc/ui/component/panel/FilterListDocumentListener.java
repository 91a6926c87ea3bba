/*
 * Reports text inserts and removals in the filter list to its panel, but only while the panel's
 * eventsEnabled flag is set.
 */
package com.ixdaria.obc.ui.component.panel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FilterListDocumentListener implements DocumentListener
{
	private final JFilterListPanel panel;
	
	FilterListDocumentListener(JFilterListPanel panel)
	{
		this.panel = panel;
	}
	
	
	/**
	 * Attribute-only changes are ignored; only inserts and removals count as a change to the
	 * filter text.
	 */
	public void changedUpdate(DocumentEvent e)
    {
    }

    public void insertUpdate(DocumentEvent e)
    {
    	if (panel.eventsEnabled)
    	{
    	    JFilterListPanel.filterDocumentChanged(panel, e);
    	}
    }

    public void removeUpdate(DocumentEvent e)
    {
    	if (panel.eventsEnabled)
		{
		    JFilterListPanel.filterDocumentChanged(panel, e);
	    }
    }
}
