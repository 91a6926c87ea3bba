/*
 * Checked exception raised when an explorer node action fails.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

public class ExplorerException2 extends Exception
{
	public ExplorerException2()
	{
		super();
	}

	public ExplorerException2(String message)
	{
		super(message);
	}
}
