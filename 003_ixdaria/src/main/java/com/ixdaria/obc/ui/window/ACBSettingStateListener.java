/*
 * Forwards every item-state change it receives to the static JACBSettingDialog.handleStateChange,
 * together with the dialog given at construction.
 */
package com.ixdaria.obc.ui.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ACBSettingStateListener implements ItemListener
{
	private final JACBSettingDialog dialog;
	
	ACBSettingStateListener(JACBSettingDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		JACBSettingDialog.handleStateChange(this.dialog, e);
	}
}
