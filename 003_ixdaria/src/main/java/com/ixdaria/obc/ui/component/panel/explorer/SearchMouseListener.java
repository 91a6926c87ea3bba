/*
 * Passes clicks to the explorer's handleMouseClicked unless its listenerEnabled flag is off.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SearchMouseListener extends MouseAdapter
{
	private final JRestoreSearchExplorer explorer;

	/**
	 * Constructor
	 * 
	 * @param explorer - instance of the JRestoreSearchExplorer class
	 */
	SearchMouseListener( final JRestoreSearchExplorer explorer )
	{
		this.explorer = explorer;
	}

	public void mouseClicked( MouseEvent e )
	{
		// The flag is read on every click, so changing it takes effect at once.
		if ( !explorer.listenerEnabled )
			return;

		explorer.handleMouseClicked( e );
	}
}
