/*
 * Single-method callback that RestoreListenerList invokes through notifyListeners.
 */
package com.ixdaria.obc.ui.component.panel;

import java.util.EventListener;

public interface RestoreChangeListener extends EventListener
{

	public void onRestoreChanged();

}
