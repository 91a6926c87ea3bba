/*
 * Each onSecond callback from the event source makes the dialog run handleCallback once.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.EventAdapter;

class DialogCallback extends EventAdapter
{
	private final JBasicCtrlDialog dialog;

	DialogCallback(JBasicCtrlDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onSecond()
	{
		dialog.handleCallback();
	}
}
