package com.ixdaria.obc;

import java.util.Collection;
import java.util.Vector;

/**
 * Collects included and excluded paths; every added path is also kept in a combined list.
 */
public class PathCollector
{
	private int mode;
	/**
	 * allPaths receives every path from both add methods in call order, duplicates included; the
	 * getters return these live collections, not copies.
	 */
	private Collection includedPaths = new Vector(128), excludedPaths = new Vector(128), allPaths = new Vector(128);
	
	public int getMode()
	{
		return mode;
	}
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void addIncluded(String path)
	{
		includedPaths.add(path);
		allPaths.add(path);
	}
	
	public void addExcluded(String path)
	{
		excludedPaths.add(path);
		allPaths.add(path);
	}
	
	public Collection getIncludedPaths()
	{
		return includedPaths;
	}
	
	public Collection getAllPaths()
	{
		return allPaths;
	}
}
