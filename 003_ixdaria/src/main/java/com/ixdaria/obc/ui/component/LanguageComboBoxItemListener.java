/*
 * Applies a language picked in a JLanguageComboBox by passing the chosen item's language code to
 * LanguageManager.
 */
package com.ixdaria.obc.ui.component;

import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.ui.LanguageManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LanguageComboBoxItemListener implements ItemListener
{
	private final JLanguageComboBox box;

	LanguageComboBoxItemListener(JLanguageComboBox source)
	{
		box = source;
	}

	/* (non-Javadoc)
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent) */
	public void itemStateChanged(ItemEvent e)
	{
		// Changing the selection also fires DESELECTED for the old item; only the SELECTED event
		// is acted on.
		if (e.getStateChange() != ItemEvent.SELECTED)
		{
			return;
		}

		Object obj = box.getSelectedItem();

		// Items of another type, and null when nothing is selected, are ignored.
		if (obj instanceof BackupSkipResult)
		{
			LanguageManager.setLanguage(((BackupSkipResult)obj).getLanguageCode());
		}
	}
}
