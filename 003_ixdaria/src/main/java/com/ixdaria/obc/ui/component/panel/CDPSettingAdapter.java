/*
 * Task listener that updates a JOBMCDPSettingPanel around a task whose event value is a
 * FileFilter2: at start it applies that filter and refreshes the controls, and at end it only
 * refreshes them.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.FileFilter2;
import com.ixdaria.obc.TaskListenerAdapter;
import com.ixdaria.obc.ValueEvent;

class CDPSettingAdapter extends TaskListenerAdapter
{
	private final JOBMCDPSettingPanel panel;

	CDPSettingAdapter(JOBMCDPSettingPanel source)
	{
		super();
		this.panel = source;
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ixdaria.obc.TaskListenerAdapter#onStart(com.ixdaria.obc.ValueEvent) */
	public void onStart(ValueEvent event)
	{
		Object obj = event.getValue();

		if (obj instanceof FileFilter2)
		{
			FileFilter2 filter = (FileFilter2)obj;
			// The filter is applied before the refresh, so the refreshed controls show it.
			this.panel.applyFilter(filter);
			this.panel.refreshControls();
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ixdaria.obc.TaskListenerAdapter#onEnd(com.ixdaria.obc.ValueEvent) */
	public void onEnd(ValueEvent event)
	{
		// Events whose value is not a FileFilter2 leave the panel untouched.
		Object obj = event.getValue();

		if (obj instanceof FileFilter2)
		{
			this.panel.refreshControls();
		}
	}

}
