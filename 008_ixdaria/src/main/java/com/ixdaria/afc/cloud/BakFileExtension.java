package com.ixdaria.afc.cloud;

/** A stored extension of a BAK file: a segment appended to it, starting at a chunk. */
public class BakFileExtension extends SegmentInfo
{
	public BakFileExtension(long chunkOffset, long segmentSize)
	{
		super(chunkOffset, segmentSize);
	}
}
