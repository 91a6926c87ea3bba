package com.ixdaria.obx.core.restore.file.cdc.cache;

import java.util.List;

/** All cached chunks, oldest first. */
public class ChunkCursor extends ChunkIterator
{
	public ChunkCursor(List<ChunkInfo> chunks)
	{
		super(chunks);
	}
}
