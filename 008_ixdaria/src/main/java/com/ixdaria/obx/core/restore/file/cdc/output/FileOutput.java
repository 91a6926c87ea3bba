package com.ixdaria.obx.core.restore.file.cdc.output;

/** The output of a file whose data may come in several passes (resumed in the same partial file). */
public class FileOutput extends PartialOutput
{
	public FileOutput(OutputHandler handler, RestoreFileInfo fileInfo)
	{
		super(handler, fileInfo);
	}
}
