package com.ixdaria.obx.cxp.cpf.policy.guiSettings;

import com.ixdaria.obx.cxp.cpf.policy.Policy;

/**
 * A GUI privilege: whether a setting is shown and whether it may be used.
 */
public class Privilege extends Policy
{
	private final boolean showRead;

	private final boolean enableRead;

	public Privilege(String sID, boolean showRead, boolean enableRead)
	{
		setCriteria(CriteriaType.ID.getName(), sID);
		this.showRead = showRead;
		this.enableRead = enableRead;
	}

	public boolean isShowRead()
	{
		return showRead;
	}

	public boolean isEnableRead()
	{
		return enableRead;
	}
}
