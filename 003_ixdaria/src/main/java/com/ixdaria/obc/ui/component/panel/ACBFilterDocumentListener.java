/*
 * Forwards text inserts and removals to the owner panel's handleFilterChange; attribute-only
 * changes are ignored.
 */
package com.ixdaria.obc.ui.component.panel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ACBFilterDocumentListener implements DocumentListener
{
	private final JACBFilterListPanel settingPanel;

	ACBFilterDocumentListener(JACBFilterListPanel owner)
	{
		this.settingPanel = owner;
	}

	public void insertUpdate(DocumentEvent event)
	{
		// The flag is read on each event, so a change made while listening is false is dropped,
		// not queued for later.
		if(settingPanel.listening)
			JACBFilterListPanel.handleFilterChange(settingPanel, event);
	}

	public void removeUpdate(DocumentEvent event)
	{
		if(settingPanel.listening)
			JACBFilterListPanel.handleFilterChange(settingPanel, event);
	}

	public void changedUpdate(DocumentEvent event)
	{
	}
} // ACBFilterDocumentListener
