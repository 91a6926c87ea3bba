package com.ixdaria.obc;


/**
 * BfsException subtype built from a message alone, with no cause.
 */
public class BfsInvalidException extends BfsException
{
    public BfsInvalidException( String message )
    {
        super( message );
    }
}
