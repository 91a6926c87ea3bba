/*
 * Checked exception for restore failures that carries only a message.
 */
package com.ixdaria.cloudbacko;

public class RestoreException extends Exception
{
	RestoreException(String msg)
	{
		super(msg);
	}
}
