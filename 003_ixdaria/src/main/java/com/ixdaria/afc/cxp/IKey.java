package com.ixdaria.afc.cxp;

import java.util.Collection;

/** A named node of a setting, holding values and sub keys. */
public interface IKey
{
	String getName();

	Collection getSubKeys();

	Value getValue(String name);
}
