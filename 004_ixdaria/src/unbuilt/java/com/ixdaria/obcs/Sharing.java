/*
 * Holds one share's id, name, target and access mode. The no-argument form uses id "-1", empty
 * name and target, and read-only mode. equals compares all four fields, and clone builds a new
 * instance from the same values.
 */
package com.ixdaria.obcs;

public class Sharing
{
	// The order matters: index 0 is read only, index 1 is read/write.
	public static final String[] accessModes = {"Read Only", "Read/Write" };
	
	private String id;
	private String name;
	private String target;
	private String accessMode;
	
	public Sharing()
	{
		this("-1", "", "", accessModes[0]);
	}
	
	public Sharing(String id, String name, String target, String accessMode)
	{
		this.id = id;
		this.name = name;
		this.target = target;
		this.accessMode = accessMode;
	}

	public String getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getTarget()
	{
		return target;
	}
	
	public String getAccessMode()
	{
		return accessMode;
	}
	
	public boolean equals(Object o)
	{
		if ((o == null) || !(o instanceof Sharing))
			return false;

		Sharing s = (Sharing)o;

		// This instance's fields must be non-null here, or a NullPointerException is thrown.
		return (id.equals(s.getId()) &&
				target.equals(s.getTarget()) &&
				accessMode.equals(s.getAccessMode()) &&
				name.equals(s.getName()));
	}
	
	public String toString()
	{
		// Gives the same text for every instance, whatever its fields.
		return "Sharing";
	}
	
	public Object clone()
	{
		return new Sharing(id, name, target, accessMode);
	}
}
