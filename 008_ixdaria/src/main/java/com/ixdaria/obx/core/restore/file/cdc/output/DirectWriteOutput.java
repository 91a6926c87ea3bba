package com.ixdaria.obx.core.restore.file.cdc.output;

/** An output whose write task is started when it is opened and writes the file while data arrives. */
public abstract class DirectWriteOutput extends RestoreOutput
{
	protected DirectWriteOutput(OutputHandler handler, RestoreFileInfo fileInfo)
	{
		super(handler, fileInfo);
	}
}
