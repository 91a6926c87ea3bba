package com.ixdaria.cloudbacko;

/** A partition's extent: a count of units (sectors) and the unit size in bytes. */
public class GeometrySpec
{
	private final long count;
	private final long unitSize;

	GeometrySpec(long count, long unitSize)
	{
		this.count = count;
		this.unitSize = unitSize;
	}

	public long getCount()
	{
		return count;
	}

	public long getUnitSize()
	{
		return unitSize;
	}
}
