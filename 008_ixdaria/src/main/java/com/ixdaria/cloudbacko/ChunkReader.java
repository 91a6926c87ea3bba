package com.ixdaria.cloudbacko;

/**
 * The data of one chunk of a restored file, read by file position.
 */
public abstract class ChunkReader
{
	/** The position in the file of the chunk's first byte. */
	protected final long start;
	protected final int length;

	protected ChunkReader(long start, int length)
	{
		this.start = start;
		this.length = length;
	}

	/**
	 * Copies the chunk's bytes from the file position on into the buffer; returns how many, or 0
	 * when the position is outside the chunk.
	 */
	public int read(long position, byte[] bytes, int off, int len)
	{
		if (position < start || position >= start + length)
			return 0;
		int from = (int) (position - start);
		int n = Math.min(len, length - from);
		copy(from, bytes, off, n);
		return n;
	}

	protected abstract void copy(int from, byte[] bytes, int off, int len);
}
