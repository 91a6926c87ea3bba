/*
 * Passes a message, and optionally a cause, straight to LotusExpt; archiveTranslogs declares it.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.lotus.LotusExpt;

public class LotusException
    extends LotusExpt
{
    
    public LotusException(String msg)
    {
        super(msg);
    }
    
    public LotusException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
