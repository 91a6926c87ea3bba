package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.Schedule;
import com.ixdaria.obc.ValueEvent;
import com.ixdaria.obc.ItemChangeAdapter;

/** the listener listens to the addition or removal of the shcedule policy list */
class SchedulePolicyListener extends ItemChangeAdapter
{
	private final JOBMScheduleSettingPanel settingPanel;  // reference of the owner

	/** A constructor
	 *  @pram settingPanel reference of the owner setting panel */
	SchedulePolicyListener(JOBMScheduleSettingPanel settingPanel)
	{
		this.settingPanel = settingPanel;
	} // SchedulePolicyListener()

	/**
	 * Each added Schedule is applied and each removed one is cleared on its own, with no full
	 * rebuild. Values of any other type are ignored.
	 */
	public void onItemAdded(ValueEvent event)
	{
		Object value = event.getValue();

		if(value instanceof Schedule)
			settingPanel.applySchedule((Schedule)value);
	} // onItemAdded()

	public void onItemRemoved(ValueEvent event)
	{
		Object value = event.getValue();

		if(value instanceof Schedule)
			settingPanel.clearSchedule((Schedule)value);
	} // onItemRemoved()
} // SchedulePolicyListener()
