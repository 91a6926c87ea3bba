package com.ixdaria.obcs;

import javax.swing.JScrollPane;

/**
 * The scroll pane of a page's search results: it scrolls down only.
 */
public class ResultScrollPane extends JScrollPane
{
	public ResultScrollPane()
	{
		super(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_NEVER);
		setBorder(null);
	}
}
