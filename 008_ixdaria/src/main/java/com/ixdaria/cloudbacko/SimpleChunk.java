/*
 * Concrete chunk with only a name and size and no extra state.
 */
package com.ixdaria.cloudbacko;

public class SimpleChunk extends AbstractChunk
{

	public SimpleChunk(String name, int size)
	{
		super(name, size);
	}
}
