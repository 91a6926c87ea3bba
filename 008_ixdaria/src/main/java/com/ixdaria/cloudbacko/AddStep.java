package com.ixdaria.cloudbacko;

/** Adds a partition of the given geometry to a disk. */
public class AddStep extends PlanStep
{
	private final String name;
	private final GeometrySpec geometry;

	AddStep(Disk disk, String name, GeometrySpec geometry)
	{
		super(disk);
		this.name = name;
		this.geometry = geometry;
	}

	public String getName()
	{
		return name;
	}

	public GeometrySpec getGeometry()
	{
		return geometry;
	}
}
