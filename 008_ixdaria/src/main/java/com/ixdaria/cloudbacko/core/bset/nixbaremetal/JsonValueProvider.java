package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/** A value of the bare-metal device info that can be written as JSON. */
public interface JsonValueProvider
{
	Object getJsonValue();
}
