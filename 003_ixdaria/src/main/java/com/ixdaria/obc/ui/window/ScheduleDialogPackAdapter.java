/*
 * Calls pack on its JOBMScheduleDialog whenever onFirst fires, so the window resizes to the
 * preferred size of its contents.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.ItemChangeAdapter;
import com.ixdaria.obc.ValueEvent;

class ScheduleDialogPackAdapter extends ItemChangeAdapter
{
	private final JOBMScheduleDialog dialog;

	ScheduleDialogPackAdapter(JOBMScheduleDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onFirst(ValueEvent event)
	{
		this.dialog.pack();
	}
}
