/*
 * Chunk carrying a failure cause, with the index passed in as its size.
 */
package com.ixdaria.cloudbacko;

public class ErrorChunk extends AbstractChunk
{
	private Throwable cause;

	public ErrorChunk(String file, int index, Throwable cause)
	{
		super(file, index);
		this.cause = cause;
	}
	
	public Throwable getCause()
	{
		return cause;
	}
}
