package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** the listener refreshes the retention setting whenever the item is changed */
class RetentionRefreshListener implements ItemListener
{
	/**
	 * Every item event triggers a refresh, whether it is a selection or a deselection, so one
	 * combo box change can refresh twice.
	 */
	private final JOBMRetentionSettingPanel settingPanel;  // reference of the owner

	/** A constructor
	 *  @pram settingPanel reference of the owner setting panel */
	RetentionRefreshListener(JOBMRetentionSettingPanel settingPanel)
	{
		this.settingPanel = settingPanel;
	} // RetentionRefreshListener()

	/** This method is called whenever the value of the item is changed */
	public void itemStateChanged(ItemEvent event)
	{
		// refresh the retention setting
		settingPanel.updateRetention();
	} // itemStateChanged()
} // RetentionRefreshListener
