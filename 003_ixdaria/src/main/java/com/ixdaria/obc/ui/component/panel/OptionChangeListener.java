/*
 * Callback that receives the excludeSwap and excludeMemory flags together in a single call.
 */
package com.ixdaria.obc.ui.component.panel;

public interface OptionChangeListener
{
	public void onOptionChanged(boolean excludeSwap, boolean excludeMemory);
}
