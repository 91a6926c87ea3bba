package com.ixdaria.obcs;

/**
 * The module quotas granted to this client by its licence. The licence data of this client
 * grants no module quota, so every module quota check is refused.
 */
public class ModuleQuotaUtil
{
	public static QuotaInfo getQuotaInfo(String type)
	{
		return new QuotaInfo(false, "No module quota for '" + type + "'");
	}
}
