package com.ixdaria.obx.core.restore.file.cdc.output;

import java.io.IOException;

/** The output of an EFS-encrypted file kept in a shared block. */
public class EfsSharedBlockOutput extends SharedBlockOutput
{
	public EfsSharedBlockOutput(OutputHandler handler, RestoreFileInfo fileInfo)
	{
		super(handler, fileInfo);
	}

	@Override
	protected void applyAttributes() throws IOException
	{
		fileInfo.getRestoreFileSet().applyEfsAttributes();
	}
}
