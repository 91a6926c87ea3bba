package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.RetentionPolicy;
import com.ixdaria.obc.ui.ObcUiResources;

/** This class is the container class for RetentionPolicy */
class RetentionItem
{
	private RetentionPolicy policy;  // reference of the retention item
	private final JOBMRetentionSettingPanel settingPanel;  // reference of the owner setting panel

	/** the only constructor
	 *  @pram settingPanel reference of the owner setting panel
	 *  @pram policy reference of the policy */
	public RetentionItem(JOBMRetentionSettingPanel settingPanel, RetentionPolicy policy)
	{
		this.settingPanel = settingPanel;
		this.policy = null;

		this.policy = policy;
	} // RetentionItem()

	/** return the target retention policy */
	public RetentionPolicy getPolicy()
	{
		return this.policy;
	} // getPolicy()

	/** the policy the number box edits */
	public RetentionPolicy getSetting()
	{
		return this.policy;
	}

	/** convert to a string for display */
	public String toString()
	{
		String  type = policy.getType();

		// Only the six known type codes are localized. Any other type is shown as its raw string.
		if ("DAILY".equals(type))
			type = ObcUiResources.resources.getMessage("DAILY");
		else if ("WEEKLY".equals(type))
			type = ObcUiResources.resources.getMessage("WEEKLY");
		else if ("MONTHLY".equals(type))
			type = ObcUiResources.resources.getMessage("MONTHLY");
		else if ("QUARTERLY".equals(type))
			type = ObcUiResources.resources.getMessage("QUARTERLY");
		else if ("YEARLY".equals(type))
			type = ObcUiResources.resources.getMessage("YEARLY");
		else if ("CUSTOM".equals(type))
			type = ObcUiResources.resources.getMessage("CUSTOM");

		// This is the text the list shows, so policy must not be null. For example, a policy of 7
		// DAILY is formatted through V0_TYPE_V1 with 7 and the localized DAILY text.
		return ObcUiResources.resources.getMessage("V0_TYPE_V1", policy.getRetentionNum(), type);
	} // toString()
} // RetentionItem
