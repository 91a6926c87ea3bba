/*
 * A policy selected by its Enable criterion that maps server destination IDs to SystemDestination
 * rules and destination types to CloudDestination rules.
 */
package com.ixdaria.obx.cxp.cpf.policy.userSettings;

import com.ixdaria.afc.cloud.IConstant;
import com.ixdaria.obx.cxp.cpf.policy.Policy;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Policy of a user's backup destinations: per server destination ID and per destination type.
 */
public class BackupDestinationSettings extends Policy
{
	private final Map<String, SystemDestination> systemDestinations = new HashMap<String, SystemDestination>();

	/**
	 * An EnumMap, which rejects a null key, so putCustomDestination with a null type throws.
	 */
	private final Map<IConstant.Cloud, CloudDestination> customDestinations = new EnumMap<IConstant.Cloud, CloudDestination>(IConstant.Cloud.class);

	public BackupDestinationSettings()
	{
		// Sets Enable to "Y", so a PolicyCriteria of Enable with "Y" matches this policy.
		setCriteria(CriteriaType.ENABLE.getName(), com.ixdaria.obx.cxp.cpf.policy.PolicyCriteria.ENABLED_VALUE);
	}

	public void putSystemDestination(String sID, SystemDestination d)
	{
		systemDestinations.put(sID, d);
	}

	public void putCustomDestination(IConstant.Cloud type, CloudDestination d)
	{
		customDestinations.put(type, d);
	}

	public SystemDestination getSystemDestination(String sID)
	{
		return systemDestinations.get(sID);
	}

	public CloudDestination getCustomDestination(IConstant.Cloud type)
	{
		// A null or unmapped type gives null.
		return type == null ? null : customDestinations.get(type);
	}
}
