/*
 * Value object holding one processor's id, name, vendor, model, speed and description. The
 * constructor sets every field and only getters read them afterward; ComputerInfo keeps a list of
 * these instances.
 */
package com.ixdaria.afc.util;

public class ProcessorInfo
{
    private String id;
    private String name;
    private String vendor;
    private String model;
    private long speed;
    private String description;
    
    public ProcessorInfo(String id, String name, String vendor, String model, long speed, String description)
    {
        this.id = id;
        this.name = name;
        this.vendor = vendor;
        this.model = model;
        this.speed = speed;
        this.description = description;
    }

    public String getId()
    {
        return this.id;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public String getVendor()
    {
        return this.vendor;
    }
    
    public String getModel()
    {
        return this.model;
    }
    
    public long getSpeed()
    {
        return this.speed;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public boolean equals(Object o)
    {
        if ((o==null) || !(o instanceof ProcessorInfo))
            return false;
        
        ProcessorInfo pi = (ProcessorInfo)o;
        
        // True only when all six fields match: strings by equals, speed by value. The &= chain
        // runs every comparison even after one fails, so a null string field in this object throws
        // rather than returning false.
        boolean isEqual = true;
        
        isEqual &= this.id.equals(pi.getId());
        
        isEqual &= this.name.equals(pi.getName());
        
        isEqual &= this.vendor.equals(pi.getVendor());
        
        isEqual &= this.model.equals(pi.getModel());
        
        isEqual &= (this.speed == pi.getSpeed());
        
        isEqual &= this.description.equals(pi.getDescription());
        
        return isEqual;
    }
    
}
