package com.ixdaria.afc.cxp;

/**
 * A setting that can be copied into a new object, or take the values of another of its kind.
 */
public interface Copyable
{
	Copyable clone();

	/**
	 * Takes the values of another setting of the same kind; with null, returns a copy of this one.
	 */
	Copyable copy(Copyable in);
}
