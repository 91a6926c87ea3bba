package com.ixdaria.cloudbacko;

/**
 * A chunk whose data is in a buffer.
 */
public class BufferChunkReader extends ChunkReader
{
	private final byte[] buffer;

	public BufferChunkReader(byte[] buffer, long start, int length)
	{
		super(start, length);
		this.buffer = buffer;
	}

	@Override
	protected void copy(int from, byte[] bytes, int off, int len)
	{
		System.arraycopy(buffer, from, bytes, off, len);
	}
}
