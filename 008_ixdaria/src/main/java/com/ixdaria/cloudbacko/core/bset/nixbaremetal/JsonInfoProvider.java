package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/** A task whose state is logged as JSON under its key. */
public interface JsonInfoProvider
{
	String getKey();

	RestoreInfo getInfo();
}
