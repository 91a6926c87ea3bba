/*
 * Holds a retention setting as a unit and count, 7 DAYS by default, plus a list of values and a
 * list of RetentionRule entries; equality covers all four.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.Comparator;

public class Retention
{
	private String unit;
	private int count;
	private ArrayList values;
	private ArrayList entries;

	private Comparator comparator = new ReverseStringComparator(this);
	
	public Retention()
	{
		this("DAYS", 7);
	}
	
	public Retention(String unit, int count)
	{
		this(unit, count, new ArrayList(1), new ArrayList(1));
	}
	
	public Retention(String unit, int count, ArrayList values, ArrayList entries)
	{
		this.unit = unit;
		this.count = count;
		this.values = values;
		this.entries = entries;
	}
	
	public String getUnit()
	{
		return unit;
	}

	public int getCount()
	{
		return count;
	}
		
	public boolean equals(Object o)
	{
		if ((o == null) || !(o instanceof Retention))
			return false;
		
		Retention r = (Retention)o;
		
		// The lists are compared element by element with ArrayList.equals, so their order matters.
		return (unit.equals(r.getUnit()) &&
			count == r.getCount() &&
			values.equals(r.getValues()) &&
			entries.equals(r.getEntries()));
	}
	
	public String toString()
	{
 		return "Retention";
	}
	
	public ArrayList getValues()
	{
		return values;
	}
	
	public void setEntries(ArrayList al)
	{
		entries = al;
	}

	public ArrayList getEntries()
	{
		return entries;
	}
	
	public Object clone()
	{
		ArrayList al = new ArrayList();
		// The values list is copied shallowly into a new list, while each entry is deep-copied
		// through RetentionRule.clone, so an entry of any other type throws ClassCastException.
		Retention retention = new Retention(unit, count, new ArrayList(values), new ArrayList(1));

		for (int i = 0; i < entries.size(); i++)
		{
			al.add(((RetentionRule)entries.get(i)).clone());
		}
		
		retention.setEntries(al);
		
		return retention;		
	}
}
