package com.ixdaria.obc.ui.component.panel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PreCmdDocumentListener implements DocumentListener
{
	private final JPreCmdToolListPanel settingPanel;

	PreCmdDocumentListener(JPreCmdToolListPanel owner)
	{
		this.settingPanel = owner;
	} // PreCmdDocumentListener()

	/* Gives notification that there was an insert into the document. */
	public void insertUpdate(DocumentEvent event)
	{
		// Inserts and removals go to the same handleDocumentChange, and only while the panel is
		// listening. Attribute changes through changedUpdate are never forwarded.
		if (JPreCmdToolListPanel.isListening(settingPanel))
			JPreCmdToolListPanel.handleDocumentChange(settingPanel, event);
	} // insertUpdate()

	/* Gives notification that a portion of the document has been removed. */
	public void removeUpdate(DocumentEvent event)
	{
		if (JPreCmdToolListPanel.isListening(settingPanel))
			JPreCmdToolListPanel.handleDocumentChange(settingPanel, event);
	} // removeUpdate()

	/* Gives notification that an attribute or set of attributes changed. */
	public void changedUpdate(DocumentEvent event)
	{
	} // changedUpdate()
} // PreCmdDocumentListener
