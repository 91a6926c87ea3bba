/*
 * A reply carrying a failure message, which toString returns unchanged.
 */
package com.ixdaria.obc;

public class ErrorReply
	extends Reply
{
	public ErrorReply(String msg)
	{
		this.message = msg;
	}

	public String toString()
	{
		return this.message;
	}

	private String message;
}
