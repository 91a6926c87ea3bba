package com.ixdaria.obx.core.restore.file.cdc.output;

/** The output of a file kept in a shared block: written in one pass into a partial file of its own. */
public class SharedBlockOutput extends PartialOutput
{
	public SharedBlockOutput(OutputHandler handler, RestoreFileInfo fileInfo)
	{
		super(handler, fileInfo);
	}
}
