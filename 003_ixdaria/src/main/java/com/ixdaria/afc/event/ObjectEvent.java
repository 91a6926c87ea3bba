/*
 * An event that carries one payload object beside its EventSource, and EventObject rejects a null
 * source. toString shows the payload's text, or "null" when there is no payload.
 */
package com.ixdaria.afc.event;

import java.util.EventObject;

public class ObjectEvent extends EventObject 
{
    private Object payload;

    public ObjectEvent(EventSource src, Object obj) 
    {
        super(src);
        payload = obj;
    }

    public Object getPayload()
    {
        return payload;
    }
    
    @Override
    public String toString()
    {
    	if(payload ==  null)
    		return "null";
    	else
    		return payload.toString();
    }
}
