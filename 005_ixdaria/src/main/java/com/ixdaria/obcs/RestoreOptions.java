package com.ixdaria.obcs;

/** Options of an image restore: the name the restored images get when not their own file names. */
public class RestoreOptions
{
	private String name = "";

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
