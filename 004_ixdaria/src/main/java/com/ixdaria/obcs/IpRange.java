/*
 * Holds an IP address range as an id plus start and end address strings, with equality over all
 * three fields, a matching hash code and a copying clone.
 */
package com.ixdaria.obcs;

public class IpRange
{
	private String id;
	private String startAddress;
	private String endAddress;
	
	public IpRange()
	{
		// The no-argument form spans the whole IPv4 address space under the id "-1".
		this("-1", "0.0.0.0", "255.255.255.255");
	}
	
	public IpRange(String id, String startAddress, String endAddress)
	{
		this.id = id;
		this.startAddress = startAddress;
		this.endAddress = endAddress;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getStartAddress()
	{
		return startAddress;
	}

	public String getEndAddress()
	{
		return endAddress;
	}

	public boolean equals(Object o)
	{
		if ((o == null) || !(o instanceof IpRange))
		{
			return false;
		}

		IpRange ipRange = (IpRange)o;

		// Fields are compared as text, and a null id or address in this object throws
		// NullPointerException here and in hashCode.
		return (id.equals(ipRange.getId()) && 
				startAddress.equals(ipRange.getStartAddress()) &&
				endAddress.equals(ipRange.getEndAddress()));
	}
	
	public int hashCode()
	{
		int result = id.hashCode();
		result = 31 * result + startAddress.hashCode();
		result = 31 * result + endAddress.hashCode();
		return result;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// The id is left out, so two ranges with different ids print alike.
		sb.append(startAddress).append(" - ").append(endAddress);
		return sb.toString();
	}
	
	public Object clone()
	{
		return new IpRange(id, startAddress, endAddress);
	}
}
