package com.ixdaria.obc.ui.component.panel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** the listener listens to the document change events */
class OracleDocumentListener implements DocumentListener
{
	private final JOraclePanel settingPanel;  // reference of the owner

	/** A constructor
	 *  @pram settingPanel reference of the owner setting panel */
	OracleDocumentListener(JOraclePanel settingPanel)
	{
		this.settingPanel = settingPanel;
	} // OracleDocumentListener()

	/** this method is called whenever a text is inserted */
	public void insertUpdate(DocumentEvent event)
	{
		// Inserts and removals are dropped while listening is false, so text changed during that
		// time is not handled. Attribute changes through changedUpdate never reach the panel.
		if(settingPanel.listening)
			settingPanel.handleDocumentChange(event);
	} // insertUpdate()

	/** this method is called whenever a text is removed */
	public void removeUpdate(DocumentEvent event)
	{
		if(settingPanel.listening)
			settingPanel.handleDocumentChange(event);
	} // removeUpdate()

	/** this method is called whenever a text is changed */
	public void changedUpdate(DocumentEvent event)
	{
	} // changedUpdate()
} // OracleDocumentListener
