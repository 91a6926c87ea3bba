package com.ixdaria.obc.ui.component.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// a MouseAdapter for the JAdPanel
class AdMouseAdapter extends MouseAdapter
{
	private final JAdPanel settingPanel;  // reference of the owner

	AdMouseAdapter(JAdPanel settingPanel)
	{
		this.settingPanel = settingPanel;
	} // AdMouseAdapter()

	public void mouseClicked(MouseEvent event)
	{
		// Any click, with any button or click count, opens clickUrl as read at click time.
		JAdPanel.openAdLink(settingPanel, settingPanel.clickUrl);
	} // mouseClicked();
} // AdMouseAdapter
