package com.ixdaria.obx.util.netshare;

/**
 * A backup source on a network share: the share (\\server\share) and the path inside it.
 */
public class NetShareSource
{
	private final String sharePath;

	private final String path;

	public NetShareSource(String sharePath, String path)
	{
		this.sharePath = sharePath;
		this.path = path;
	}

	public String getSharePath()
	{
		return sharePath;
	}

	public String getPath()
	{
		return path;
	}

	@Override
	public String toString()
	{
		return sharePath + (path.isEmpty() ? "" : "\\" + path);
	}
}
