package com.ixdaria.afc.cloud;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/** One stored segment of a BAK file on a remote storage: the chunk it starts with and its size. */
public class SegmentInfo
{
	private final long chunkOffset;
	private final long segmentSize;

	public SegmentInfo(long chunkOffset, long segmentSize)
	{
		this.chunkOffset = chunkOffset;
		this.segmentSize = segmentSize;
	}

	public long getChunkOffset()
	{
		return chunkOffset;
	}

	public long getSegmentSize()
	{
		return segmentSize;
	}

	/** The segment list as a storage request sends it: a count, then offset and size of each. */
	public static byte[] toBytes(List<SegmentInfo> segments)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(b))
		{
			out.writeInt(segments.size());
			for (SegmentInfo s : segments)
			{
				out.writeLong(s.chunkOffset);
				out.writeLong(s.segmentSize);
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return b.toByteArray();
	}

	@Override
	public String toString()
	{
		return "[SegmentInfo] offset=" + chunkOffset + ", size=" + segmentSize;
	}
}
