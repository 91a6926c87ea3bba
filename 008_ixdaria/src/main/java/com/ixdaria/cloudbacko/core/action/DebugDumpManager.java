/*
 * A restore runner for debug mode whose interrupt only sets the interrupt flag on the source set's
 * logger.
 */
package com.ixdaria.cloudbacko.core.action;

import java.io.File;

class DebugDumpManager extends FilesRestoreRunner
{
	DebugDumpManager(RestoreLinuxBareMetalCmd owner, File tempFolder)
	{
		super(owner, tempFolder);
	}

	@Override
	public void interrupt()
	{
		owner.sourceSet.logger.setInterrupt("Set interrupt by DebugRDDumpManager");
	}
}
