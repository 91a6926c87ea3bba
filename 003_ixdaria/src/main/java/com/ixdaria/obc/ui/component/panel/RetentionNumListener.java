package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** the listener listens to the retention num change event */
class RetentionNumListener implements ItemListener
{
	private final JOBMRetentionSettingPanel settingPanel;  // reference of the owner

	/** A constructor
	 *  @pram settingPanel reference of the owner setting panel */
	RetentionNumListener(JOBMRetentionSettingPanel settingPanel)
	{
		this.settingPanel = settingPanel;
	} // RetentionNumListener()

	/** This method is called whenever the value of the item is changed */
	public void itemStateChanged(ItemEvent event)
	{
		String numStr = settingPanel.jSimpleRetentionNumComboBox.getSelectedItem().toString();

		// An empty entry is replaced by "1" and handling stops, since an empty string cannot be
		// parsed as a retention number.
		if ("".equals(numStr))
		{
		  // do not allow empty string
		  settingPanel.jSimpleRetentionNumComboBox.setSelectedItem("1");
		  return;
		} // if

		if(settingPanel.retentionControl == null)
			return;

		// If parsing fails or setRetentionNum rejects the value, the combo box is put back to the
		// number the setting still holds.
		try
		{
			// check if retention num is valid
			settingPanel.retentionControl.getSetting().setRetentionNum(Integer.parseInt(numStr));
		} // try
		catch(Exception ex)
		{
			// reset retention num to old value
		  settingPanel.jSimpleRetentionNumComboBox.setSelectedItem(Integer.toString(settingPanel.retentionControl.getSetting().getRetentionNum()));
		} // catch
	} // itemStateChanged()
} // RetentionNumListener
