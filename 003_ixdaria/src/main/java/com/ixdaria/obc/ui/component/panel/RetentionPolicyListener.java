package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.ItemEventAdapter;
import com.ixdaria.obc.RetentionPolicy;
import com.ixdaria.obc.ValueEvent;

/** the listener listens to the addition or removal of the retention policy list */
class RetentionPolicyListener extends ItemEventAdapter
{
	private final JOBMRetentionSettingPanel settingPanel;  // reference of the owner

	/** A constructor
	 *  @pram settingPanel reference of the owner setting panel */
	RetentionPolicyListener(JOBMRetentionSettingPanel settingPanel)
	{
		this.settingPanel = settingPanel;
	} // RetentionPolicyListener()

	/**
	 * An added policy is applied on its own, while a removal rebuilds the whole list. Values that
	 * are not a RetentionPolicy are ignored in both cases.
	 */
	public void onItemAdded(ValueEvent event)
	{
		Object value = event.getValue();

		if(value instanceof RetentionPolicy)
			settingPanel.applyPolicy((RetentionPolicy)value);
	} // onItemAdded()

	public void onItemRemoved(ValueEvent event)
	{
		Object value = event.getValue();

		if(value instanceof RetentionPolicy)
			settingPanel.refreshPolicies();
	} // onItemRemoved()
} // end of class RetentionPolicyListener
