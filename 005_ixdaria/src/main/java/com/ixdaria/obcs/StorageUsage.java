/*
 * Holds one storage location's type tag, name, total capacity and free space as passed in by the
 * caller. It exposes both as size text through SizeFormat and as a rounded free-space percentage.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.util.SizeFormat;

/**
 * <pre>
 * 
 * StorageUsage holds the total capacity and free space of a
 * storage location.
 * 
 * </pre>
 */
public class StorageUsage 
{
	private String type;
	private String name;
	
	private long totalCapacity = 0L;
	private long freeSpace = 0L;
	
	public StorageUsage(String type, String name, long totalCapacity, long freeSpace) 
	{
		this.type = type;
		this.name = name;
		this.totalCapacity = totalCapacity;
		this.freeSpace = freeSpace;
	}
	
	public String getType() 
	{
		return type;
	}
	
	public String getName() 
	{
		return name;
	}
	
	public String getTotalCapacityText()
	{
		return SizeFormat.formatSize(totalCapacity);
	}
	
	public String getFreeSpaceText()
	{
		return SizeFormat.formatSize(freeSpace);
	}
	
	/**
	 * Free space is divided by capacity in float and rounded to the nearest whole percent. For
	 * example, 25 of 200 gives 12.5, which rounds to 13, and 1 of 3 gives 33.
	 */
	public int getFreeSpacePercent()
	{
		return Math.round(((float) freeSpace / totalCapacity) * 100);		
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Type = ").append(type).append(", ");
		sb.append("Name = ").append(name).append(", ");
		sb.append("Total Capacity = ").append(getTotalCapacityText()).append(", ");
		sb.append("Free Space = ").append(getFreeSpaceText()).append(", ");
		sb.append("Free Space Percentage = ").append(getFreeSpacePercent()).append("%");		
		return sb.toString();
	}
}
