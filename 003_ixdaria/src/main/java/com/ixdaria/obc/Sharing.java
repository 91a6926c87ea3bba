/*
 * Describes a share on a destination by id, name, path and access text. equals compares all four
 * values, and clone copies them into a new instance.
 */
package com.ixdaria.obc;

/**
 * This class defines all data related to share on destination.
 * 
 */
public class Sharing
{

	//--- Private class variables ---------------------------------------------
	
	public static final String[] ACCESS_MODES = 
	{
		"Read Only",
		"Read/Write"
	};
	
	private String id;
	private String name;	
	private String path;
	private String access;	
	
	public Sharing()
	{
		// The defaults are id -1 and the first ACCESS_MODES entry as the access text.
		this("-1", "", "", "Read Only");
	}
	
	public Sharing(String id, String name, String path, String acccess)
	{
		this.id = id;
		this.name = name;
		this.path = path;
		this.access = acccess;
	}
		
	//--- Public instance methods ---------------------------------------------
	
	public String getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getPath()
	{
		return path;
	}		
		
	public String getAccess()
	{
		return access;
	}	
	
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof Sharing))
			return false;
		
		Sharing share = (Sharing)obj;
		return id.equals(share.getId()) &&
			   path.equals(share.getPath()) &&
			   access.equals(share.getAccess()) &&
			   name.equals(share.getName());
	}
	
	public String toString()
	{
	  // Returns fixed text, not the share's field values.
	  return "Sharing";
	}	
	
	public Object clone()
	{
		return new Sharing(id, name, path, access);
	}	
	
}
