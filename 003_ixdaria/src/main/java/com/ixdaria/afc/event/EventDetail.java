/*
 * A name and value pair with public fields and getters; toString gives "[size] 10" for the name
 * "size" and the value "10".
 */
package com.ixdaria.afc.event;

public class EventDetail
{
    public String name = "";
    public String value = "";

    public EventDetail(String sName, String sValue)
    {
        this.name = sName;
        this.value = sValue;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
    
    @Override
    public String toString() 
    {
    	return "[" + name + "] " + value;
    }
}
