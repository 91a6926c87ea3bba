package com.ixdaria.obx.core.restore.file.cdc.output;

import java.io.IOException;

/** The output of an EFS-encrypted file: as FileOutput, with the EFS attributes applied at the end. */
public class EfsOutput extends FileOutput
{
	public EfsOutput(OutputHandler handler, RestoreFileInfo fileInfo)
	{
		super(handler, fileInfo);
	}

	@Override
	protected void applyAttributes() throws IOException
	{
		fileInfo.getRestoreFileSet().applyEfsAttributes();
	}
}
