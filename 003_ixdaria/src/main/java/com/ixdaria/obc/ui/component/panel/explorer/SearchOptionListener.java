/*
 * Forwards option selections to the explorer's searchOptionChanged, skipping deselections and any
 * event that arrives while listenerEnabled is off.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchOptionListener implements ItemListener
{
	private final JRestoreSearchExplorer explorer;

	/**
	 * Constructor
	 * 
	 * @param explorer - instance of the JRestoreSearchExplorer class
	 */
	SearchOptionListener( final JRestoreSearchExplorer explorer )
	{
		this.explorer = explorer;
	}

	public void itemStateChanged( ItemEvent e )
	{
		if ( e.getStateChange() == ItemEvent.SELECTED )
		{
			// The flag is read only for selection events; deselections return without reading it.
			if ( !explorer.listenerEnabled )
				return;

			explorer.searchOptionChanged( e );
		}

		return;
	}
}
