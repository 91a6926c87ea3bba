/*
 * Calls pack on its JOBMRetentionDialog whenever onFirst fires, so the window resizes to the
 * preferred size of its contents.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.ItemEventAdapter;
import com.ixdaria.obc.ValueEvent;

class RetentionDialogPackAdapter extends ItemEventAdapter
{
	private final JOBMRetentionDialog dialog;

	RetentionDialogPackAdapter(JOBMRetentionDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onFirst(ValueEvent event)
	{
		this.dialog.pack();
	}
}
