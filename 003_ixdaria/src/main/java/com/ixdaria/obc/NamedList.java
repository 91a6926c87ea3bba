package com.ixdaria.obc;

import java.util.ArrayList;

/**
 * <code>NamedList</code> implements an ArrayList with an associated name.
 * 
 */
public class NamedList
{

	//--- Private class variables ---------------------------------------------
	
	private String name;
	/**
	 * getEntries hands out this list itself, so callers add and remove entries directly. The name
	 * is fixed at construction.
	 */
	private ArrayList entries;
	
	//--- Constructor ----------------------------------------------------------

	/**
	 * Constructs a <code>NamedList</code> with the given name.
	 * 
	 * @param name the name of the ArrayList
	 */
	public NamedList(String name)
	{
		entries = new ArrayList();
		this.name = name;
		
	}

	//--- Public instance methods ------------------------------------------

	/**
	 * Returns the name of this <code>NamedList</code>.
	 * 
	 * @return a <code>String</code> containing the name of this <code>NamedList</code>
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the <code>ArrayList</code> entries contained in this <code>NamedList</code>.
	 * 
	 * @return an <code>ArrayList</code> of entries
	 */
	public ArrayList getEntries()
	{
		return entries;
	}

}
