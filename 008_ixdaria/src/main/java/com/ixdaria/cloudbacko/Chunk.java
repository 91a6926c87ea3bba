package com.ixdaria.cloudbacko;

/**
 * A piece of restored data handed from a download to the reading stream: the chunk's id (its
 * name) and its size in bytes.
 */
public abstract class Chunk
{
	protected String name;

	protected int size;

	protected Chunk(String name, int size)
	{
		this.name = name;
		this.size = size;
	}

	public String getName()
	{
		return name;
	}

	public String getChunkId()
	{
		return name;
	}

	public int getSize()
	{
		return size;
	}
}
