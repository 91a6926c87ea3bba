package com.ixdaria.obcs;

/**
 * The backup server answered a request with an error reply.
 */
public class ServerException extends Exception
{
    public ServerException(String message)
    {
        super(message);
    }
}
