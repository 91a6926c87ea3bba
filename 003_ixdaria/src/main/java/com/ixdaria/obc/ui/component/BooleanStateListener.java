/*
 * Callback that is told the new boolean value whenever an on/off state flips.
 */
package com.ixdaria.obc.ui.component;

import java.util.EventListener;

public interface BooleanStateListener extends EventListener
{
	public void onToggled(boolean toggle);
}
