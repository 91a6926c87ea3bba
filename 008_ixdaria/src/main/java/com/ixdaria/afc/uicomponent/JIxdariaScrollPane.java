package com.ixdaria.afc.uicomponent;

/**
 * The scroll pane of the restore panels: the one of the client's look.
 */
public class JIxdariaScrollPane extends com.ixdaria.afc.ui.JIxdariaScrollPane
{
	public JIxdariaScrollPane()
	{
		super();
	}
}
