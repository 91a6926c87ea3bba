/*
 * Wraps a failure while reading one chunk of a restore stream and appends that chunk's details to
 * the message.
 */
package com.ixdaria.cloudbacko;

public class ReadStreamException extends SourceStateException
{
	private RestoreFileChunkInfo chunk;

	public ReadStreamException(RestoreFileChunkInfo chunk, Throwable cause)
	{
		super("Fail to read stream", cause);
		this.chunk = chunk;
	}

	@Override
	public String getMessage()
	{
		return super.getMessage() + " (Details=" + chunk.toString() + ")";
	}
}
