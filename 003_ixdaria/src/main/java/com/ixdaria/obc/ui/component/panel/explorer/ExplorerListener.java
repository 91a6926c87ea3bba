/*
 * Callback for a parameterless explorer event.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.util.EventListener;

public interface ExplorerListener extends EventListener
{
	public void onEvent();
}
