package com.ixdaria.cloudbacko.core.bset.tiberodb;

/** A Tibero database instance that a backup step works on, by its name (TB_SID). */
public class TiberoInstance
{
	private final String sid;

	public TiberoInstance(String sid)
	{
		this.sid = sid;
	}

	public String getSid()
	{
		return sid;
	}
}
