package com.ixdaria.afc.delta;

/**
 * One stored chunk of chunked data: where its stored bytes lie in their data file, how long it is
 * stored and once decoded, its checksum and the crypto flags it was stored with.
 */
public class DeltaChunk
{
	private final long id;
	private final long offset;
	private final int length;
	private final int dataLength;
	private final long cryptoSeed;
	private final DeltaConstants.ChunkChecksum checksum;
	private final boolean segmented;

	public DeltaChunk(long id, long offset, int length, int dataLength, long cryptoSeed, DeltaConstants.ChunkChecksum checksum, boolean segmented)
	{
		this.id = id;
		this.offset = offset;
		this.length = length;
		this.dataLength = dataLength;
		this.cryptoSeed = cryptoSeed;
		this.checksum = checksum;
		this.segmented = segmented;
	}

	public long getId()
	{
		return id;
	}

	/** The offset of the stored bytes in the data file. */
	public long getOffset()
	{
		return offset;
	}

	/** The number of stored bytes. */
	public int getLength()
	{
		return length;
	}

	/** The number of bytes once decoded. */
	public int getDataLength()
	{
		return dataLength;
	}

	/** The crypto flags the chunk was stored with (see Crypto.init). */
	public long getCryptoSeed()
	{
		return cryptoSeed;
	}

	public DeltaConstants.ChunkChecksum getChecksum()
	{
		return checksum;
	}

	/** The code of the checksum kind, -1 when there is none. */
	public int getChecksumType()
	{
		return checksum == null ? -1 : checksum.getType().ordinal();
	}

	public boolean isSegmented()
	{
		return segmented;
	}

	@Override
	public String toString()
	{
		return "[id=" + id + ", offset=" + offset + ", length=" + length + ", dataLength=" + dataLength + "]";
	}
}
