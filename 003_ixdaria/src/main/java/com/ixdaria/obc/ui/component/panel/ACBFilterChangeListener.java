/*
 * Calls setDirty with true on the owning filter list panel for every insert, removal or attribute
 * change in a watched document, with no listening check first.
 */
package com.ixdaria.obc.ui.component.panel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ACBFilterChangeListener implements DocumentListener
{
	private final JACBFilterListPanel settingPanel;

	ACBFilterChangeListener(JACBFilterListPanel owner)
	{
		this.settingPanel = owner;
	}

	public void insertUpdate(DocumentEvent event)
	{
		JACBFilterListPanel.setDirty(settingPanel, true);
	}

	public void removeUpdate(DocumentEvent event)
	{
		JACBFilterListPanel.setDirty(settingPanel, true);
	}

	public void changedUpdate(DocumentEvent event)
	{
		JACBFilterListPanel.setDirty(settingPanel, true);
	}
} // ACBFilterChangeListener
