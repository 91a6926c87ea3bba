/*
 * Passes text insertions and removals to the owning JMySQLPanel's handleDocumentChange only while
 * its documentListening flag is true; attribute changes are never passed on.
 */
package com.ixdaria.obc.ui.component.panel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class MySQLPanelDocumentListener implements DocumentListener
{
	private final JMySQLPanel panel;

	MySQLPanelDocumentListener(JMySQLPanel panel)
	{
		this.panel = panel;
	}

	public void changedUpdate(DocumentEvent e)
	{

	}

	public void insertUpdate(DocumentEvent e)
	{
		if (!this.panel.documentListening)
		{
			return;
		}
		this.panel.handleDocumentChange(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		if (!this.panel.documentListening)
		{
			return;
		}
		this.panel.handleDocumentChange(e);
	}

}
