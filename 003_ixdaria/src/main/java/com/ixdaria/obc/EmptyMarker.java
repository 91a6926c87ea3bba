package com.ixdaria.obc;

/** Marks the package-visible constructor of StateStack apart from its private one. */
final class EmptyMarker
{
	private EmptyMarker()
	{
	}
}
