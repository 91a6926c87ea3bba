/*
 * Relays search events to the explorer: result lists are appended through addSearchResults, and a
 * stop puts the search controls back in their idle state.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.EventListener2;
import com.ixdaria.obc.ui.FunctionAreaAccess;

import java.util.ArrayList;

class SearchEventHandler extends EventListener2
{
	private final JRestoreSearchExplorer explorer;

	/**
	 * Constructor
	 * 
	 * @param explorer - instance of the JRestoreSearchExplorer class
	 */
	SearchEventHandler( final JRestoreSearchExplorer explorer )
	{
		this.explorer = explorer;
	}

	public void onSearchResults( ObjectEvent evt )
	{
		Object oPayload = evt.getPayload();
		// Payloads that are not an ArrayList are ignored.
		if ( !( oPayload instanceof ArrayList ) )
			return;

		explorer.addSearchResults( (ArrayList) oPayload );
		return;
	}

	public void onSearchStopped( ObjectEvent evt )
	{
		explorer.jStopButton.setEnabled( false );
		explorer.jSearchButton.setEnabled( true );
		FunctionAreaAccess.applyReadAccess( explorer, true );

		// The bar leaves indeterminate mode before its value is reset to 0.
		explorer.jSearchProgressBar.setIndeterminate( false );
		explorer.jSearchProgressBar.setValue( 0 );

		// searchTask is left null after every stop.
		explorer.searchTask = null;
		return;
	}
}
