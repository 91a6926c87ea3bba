package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/** A step of a bare-metal restore that runs when executed. */
public abstract class RestoreStep implements RestoreTask, RestoreAction
{
	private final String key;

	protected RestoreStep(String key)
	{
		this.key = key;
	}

	@Override
	public String getKey()
	{
		return key;
	}
}
