package com.ixdaria.obc.ui.component.panel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** the listener listens to the operation focus change events */
class OracleFocusAdapter extends FocusAdapter
{
	private final JOraclePanel settingPanel;  // reference of the owner

	/** A constructor
	 *  @pram settingPanel reference of the owner setting panel */
	OracleFocusAdapter(JOraclePanel settingPanel)
	{
		this.settingPanel = settingPanel;
	} // OracleFocusAdapter()

	/** This method is called in case of the components get focus */
	public void focusGained(FocusEvent event)
	{
		// Focus handling lives in JOraclePanel. Both gained and lost events are forwarded without
		// checking the panel's listening flag.
		settingPanel.handleFocusGained(event);
	} // focusGained()

	/** This method is called in case of the components lose focus */
	public void focusLost(FocusEvent event)
	{
		settingPanel.handleFocusLost(event);
	} // focusLost()
} // OracleFocusAdapter
