/*
 * Abstract base for chunks that passes name and size straight to Chunk.
 */
package com.ixdaria.cloudbacko;

public abstract class AbstractChunk extends Chunk
{

	protected AbstractChunk(String name, int size)
	{
		super(name, size);
	}
}
