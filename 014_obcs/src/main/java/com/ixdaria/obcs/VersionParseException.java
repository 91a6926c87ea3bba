package com.ixdaria.obcs;

/**
 * A version text that is not a dotted version.
 */
public class VersionParseException extends Exception
{
    public VersionParseException(String message)
    {
        super(message);
    }
}
