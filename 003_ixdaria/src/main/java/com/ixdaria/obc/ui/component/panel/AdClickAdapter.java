package com.ixdaria.obc.ui.component.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AdClickAdapter extends MouseAdapter
{
	private final JAdPanel settingPanel;  // reference of the owner

	AdClickAdapter(JAdPanel settingPanel)
	{
		this.settingPanel = settingPanel;
	} // AdClickAdapter()

	public void mouseClicked(MouseEvent event)
	{
		// This behaves the same as AdMouseAdapter: every click opens clickUrl as it is at that
		// moment.
		JAdPanel.openAdLink(settingPanel, settingPanel.clickUrl);
	} // mouseClicked();
} // AdClickAdapter
