/*
 * No-op ExplorerListener, so subclasses override onEvent only when needed.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

public abstract class ExplorerListenerAdapter implements ExplorerListener
{
	public void onEvent()
	{
	}
}
