/*
 * Single-method callback that SettingListenerList invokes through notifyListeners.
 */
package com.ixdaria.obc.ui.component.panel;

import java.util.EventListener;

public interface SettingChangeListener extends EventListener
{

	public void onSettingChanged();

}
