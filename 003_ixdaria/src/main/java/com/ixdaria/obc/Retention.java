/*
 * Holds a retention policy: a unit and a count, defaulting to DAYS and 7, plus lists of rule and
 * exception entries. equals compares the unit, the count and both lists, and clone builds a copy
 * whose lists hold cloned entries.
 */
package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class defines all data related to retention policy.
 * 
 */
public class Retention 
{

	//--- Private class variables ---------------------------------------------
	
	private String unit;
	private int value;	
	private ArrayList rules;
	private ArrayList exceptions;
	private Comparator unitOrder = new ReverseStringComparator(this);
	
	public Retention()
	{
		this("DAYS", 7);
	}
	
	public Retention(String unit, int value)
	{
		this(unit, value, new ArrayList(1), new ArrayList(1));
	}
	
	public Retention(String unit, int value, ArrayList rules, ArrayList exceptions)
	{
		this.unit = unit;
		this.value = value;
		this.rules = rules;
		this.exceptions = exceptions;
	}
	
	//--- Public instance methods ---------------------------------------------
	
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	
	public String getUnit()
	{
		return unit;
	}
	
	public void setValue(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof Retention))
			return false;
		
		Retention retention = (Retention)obj;
		// ArrayList.equals compares entries pairwise in order, so the same rules in a different
		// order make two policies unequal.
		return unit.equals(retention.getUnit()) &&
			   value == retention.getValue() &&
			   rules.equals(retention.getRules()) &&
			   exceptions.equals(retention.getExceptions());
	}
	
	public String toString()
	{
	  return "Retention";
	}
	
	public ArrayList getRules()
	{
		return rules;
	}
	
	public void setExceptions(ArrayList exceptions)
	{
		this.exceptions = exceptions;
	}
	
	public ArrayList getExceptions()
	{
		return exceptions;
	}
	
	public Object clone()
	{
		ArrayList newExceptions = new ArrayList();
		  // The two-argument constructor gives the copy its own empty rule list, which the second
		  // loop fills. The exception list is built separately and then swapped in.
		  Retention newRetention = new Retention(unit, value);
		// Each rule and exception entry is cloned on its own, so edits to the copy's entries do
		// not reach this policy.
		for (int i=0; i<exceptions.size(); i++)
			newExceptions.add(((RetentionExceptionEntry)exceptions.get(i)).clone());
		
		newRetention.setExceptions(newExceptions);
		for (int i=0; i<rules.size(); i++)
			newRetention.getRules().add(((RetentionPolicy)rules.get(i)).clone());
		
		return newRetention;
	}
	
}
