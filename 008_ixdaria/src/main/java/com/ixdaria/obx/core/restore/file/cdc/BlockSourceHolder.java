package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.obx.core.restore.file.cdc.source.AbstractSource;

import java.io.IOException;

/** The source a block task reads its block's chunks from, closed when the task releases it. */
public class BlockSourceHolder
{
	private final AbstractSource source;

	BlockSourceHolder(AbstractSource source)
	{
		this.source = source;
	}

	public AbstractSource getSource()
	{
		return source;
	}

	void close() throws IOException
	{
		source.close();
	}
}
