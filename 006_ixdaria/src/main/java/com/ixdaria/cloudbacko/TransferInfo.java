package com.ixdaria.cloudbacko;

/**
 * How a restore transfers items to the cloud service: whether an item that is already there is
 * written again.
 */
public class TransferInfo
{
	private final boolean overwrite;

	public TransferInfo(boolean overwrite)
	{
		this.overwrite = overwrite;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}
}
