package com.ixdaria.obc.ui.component.panel;

/** This abstract class implements the RestoreChangeListener */
public abstract class AbstractRestoreListener implements RestoreChangeListener
{
	/** handler of the restore changing */
	public void onRestoreChanged()
	{
	} // onRestoreChanged()
} // AbstractRestoreListener
