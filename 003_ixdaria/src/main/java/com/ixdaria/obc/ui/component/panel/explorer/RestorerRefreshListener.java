/*
 * Refreshes the restorer every time the restore changes.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.ui.component.panel.AbstractRestoreListener;

class RestorerRefreshListener extends AbstractRestoreListener
{
	private final JFileRestorer restorer;

	RestorerRefreshListener(final JFileRestorer restorer)
	{
		this.restorer = restorer;
	}

	public void onRestoreChanged()
	{
		restorer.refresh();
	}
}
