/*
 * Forwards every item-state change from the control it is attached to into the static
 * JACBSettingDialog.handleModeChange, along with the dialog given at construction.
 */
package com.ixdaria.obc.ui.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ACBSettingModeListener implements ItemListener
{
	private final JACBSettingDialog dialog;
	
	ACBSettingModeListener(JACBSettingDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		JACBSettingDialog.handleModeChange(this.dialog, e);
	}
}
