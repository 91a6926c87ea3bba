package com.ixdaria.obx.cxp.cpf.policy.guiSettings;

/**
 * The GUI privileges a policy can set.
 */
public class PrivilegeConstant
{
	public enum Privilege
	{
		OthersSettingsRestoreDrill("OthersSettingsRestoreDrill");

		private final String id;

		Privilege(String id)
		{
			this.id = id;
		}

		public String getID()
		{
			return id;
		}
	}
}
