package com.ixdaria.obx.cxp.cpf;

import com.ixdaria.obx.cxp.cpf.policy.Policy;
import com.ixdaria.obx.cxp.cpf.policy.PolicyCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * The policies that apply to a user.
 */
public class PolicyList
{
	private final List<Policy> policies = new ArrayList<Policy>();

	public void add(Policy p)
	{
		policies.add(p);
	}

	/**
	 * The first policy of the named class that matches the criteria, or null.
	 */
	public Object getEffective(String sClassName, PolicyCriteria criteria)
	{
		for (Policy p : policies)
		{
			if (p.getClass().getName().equals(sClassName) && p.matches(criteria))
			{
				return p;
			}
		}
		return null;
	}
}
