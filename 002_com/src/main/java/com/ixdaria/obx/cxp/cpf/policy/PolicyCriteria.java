package com.ixdaria.obx.cxp.cpf.policy;

/**
 * Selects the policies whose criterion of this name has this value.
 */
public class PolicyCriteria
{
	public static final String ENABLED_VALUE = "Y";

	private final String name;

	private final String value;

	public PolicyCriteria(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
