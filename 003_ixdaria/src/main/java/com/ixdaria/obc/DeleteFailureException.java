/*
 * Subtype of DeleteException that likewise carries only a message.
 */
package com.ixdaria.obc;

public class DeleteFailureException extends DeleteException
{
    public DeleteFailureException(String message)
    {
	super(message);
    }
}
