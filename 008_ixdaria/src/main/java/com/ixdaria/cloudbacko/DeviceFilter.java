package com.ixdaria.cloudbacko;

import java.util.Set;

/** The device names that may not serve as the restore work area. */
public class DeviceFilter
{
	private final Set<String> excluded;

	DeviceFilter(Set<String> excluded)
	{
		this.excluded = excluded;
	}

	public boolean isExcluded(String name)
	{
		return excluded.contains(name);
	}
}
