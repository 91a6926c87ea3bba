package com.ixdaria.obc.ui.window;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogKeyAdapter extends KeyAdapter
{
	private final JBasicCtrlDialog dialog;

	DialogKeyAdapter(JBasicCtrlDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Handler on Enter and Escape keystrokes
	 * 
	 * @param keyEvent KeyEvent
	 */
	public void keyPressed(KeyEvent keyEvent)
	{
		int keyCode = keyEvent.getKeyCode();

		// Enter key
		if ( keyCode == 10 )
		{
			dialog.handleEnterKey();
		}
		// escape key
		else if ( keyCode == 27 )
		{
			dialog.handleEscapeKey();
		}
	}
}
