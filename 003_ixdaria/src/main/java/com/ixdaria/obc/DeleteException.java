/*
 * Checked exception that carries only a message, with no cause.
 */
package com.ixdaria.obc;

public class DeleteException extends Exception
{
    public DeleteException(String message)
    {
	super(message);
    }
}
