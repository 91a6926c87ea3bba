package com.ixdaria.obx.cxp.cloud;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A Google Workspace exclude filter: items whose path starts with its pattern are not backed up.
 * It is effective for the users it names, or for every user when it names none.
 */
public class GwsFilter extends AbstractFilter
{
	private final String excludePrefix;
	private final Set<String> users = new HashSet<String>();

	public GwsFilter(String excludePrefix, String... users)
	{
		this.excludePrefix = excludePrefix;
		for (String u : users)
		{
			this.users.add(u);
		}
	}

	public boolean isEffective(String userKey)
	{
		return users.isEmpty() || users.contains(userKey);
	}

	/** Whether the item of the given path is backed up. */
	public boolean accept(String itemPath)
	{
		return !itemPath.startsWith(excludePrefix);
	}

	public boolean accept(File file)
	{
		return accept(file.getPath());
	}
}
