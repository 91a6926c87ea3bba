/*
 * No-op ExplorerStringListener, so subclasses override only when needed.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

public abstract class ExplorerStringListenerAdapter implements ExplorerStringListener
{
	public void onValueChanged(String val)
	{
	}
}
