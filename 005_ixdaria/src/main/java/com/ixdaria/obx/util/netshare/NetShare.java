/*
 * Wraps a share's UNC path as the share's identity, with equality that ignores case.
 */
package com.ixdaria.obx.util.netshare;

/**
 * A network share, named by its UNC path (\\server\share).
 */
public class NetShare implements NetShareItem<NetShare>
{
	private final String path;

	public NetShare(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	@Override
	public NetShare getNetShare()
	{
		return this;
	}

	@Override
	public boolean equals(Object o)
	{
		// So \\SRV\Data and \\srv\data count as one share, which the registry's contains check
		// relies on.
		return o instanceof NetShare && ((NetShare) o).path.equalsIgnoreCase(path);
	}

	@Override
	public int hashCode()
	{
		// Lower-cased to agree with the case-blind equals.
		return path.toLowerCase().hashCode();
	}

	@Override
	public String toString()
	{
		return path;
	}
}
