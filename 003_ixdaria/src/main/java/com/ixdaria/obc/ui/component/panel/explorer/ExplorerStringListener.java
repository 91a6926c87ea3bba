/*
 * Callback that receives a changed string value.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.util.EventListener;

public interface ExplorerStringListener extends EventListener
{
	public void onValueChanged(String val);
}
