package com.ixdaria.obx.cxp.cpf.policy;

import java.util.HashMap;
import java.util.Map;

/**
 * A policy that a backup server sets for its users; it applies where its criteria match.
 */
public abstract class Policy
{
	/**
	 * The criteria a policy can be selected by.
	 */
	public enum CriteriaType
	{
		ENABLE("Enable"),
		ID("ID");

		private final String name;

		CriteriaType(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}

	private final Map<String, String> criteria = new HashMap<String, String>();

	public void setCriteria(String name, String value)
	{
		criteria.put(name, value);
	}

	public boolean matches(PolicyCriteria c)
	{
		return c == null || c.getValue().equals(criteria.get(c.getName()));
	}
}
