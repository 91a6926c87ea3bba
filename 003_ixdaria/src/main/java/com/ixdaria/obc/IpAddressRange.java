/*
 * Holds an IP range as an id plus start and end addresses kept as plain strings, with value
 * equality over all three.
 */
package com.ixdaria.obc;

/**
 * Class represeting an IP range
 *
 */
public class IpAddressRange
{
    private String id = "";
    private String startAddress = "";
    private String endAddress = "";

    public IpAddressRange( )
    {
        this( "-1", "0.0.0.0", "255.255.255.255");
    }

    public IpAddressRange( String id, String startAddress, String endAddress )
    {
        this.id = id;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
    }


    public String getId()
    {
        return this.id;
    }
    public String getStartAddress()
    {
        return this.startAddress;
    }

    public String getEndAddress()
    {
        return this.endAddress;
    }

    public boolean equals(Object obj)
    {
        if( obj != null && obj instanceof IpAddressRange )
        {
            IpAddressRange temp = (IpAddressRange)obj;
            return this.id.equals( temp.getId() ) && this.startAddress.equals( temp.getStartAddress() ) && this.endAddress.equals( temp.getEndAddress() );
        }
        return false;
    }

    public int hashCode()
    {
        return java.util.Objects.hash( this.id, this.startAddress, this.endAddress );
    }

    /**
     * Leaves out the id, so two ranges that differ only by id print the same.
     */
    public String toString()
    {
        return this.startAddress + " - " + this.endAddress;
    }

    public Object clone()
    {
        return new IpAddressRange( this.id, this.startAddress, this.endAddress );
    }
}
