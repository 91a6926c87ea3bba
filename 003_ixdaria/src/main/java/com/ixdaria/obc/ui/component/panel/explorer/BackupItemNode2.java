package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;

public class BackupItemNode2 extends FileExplorerNode
{
	public BackupItemNode2( RestoreFile oFile, RestoreSet oSet, String s )
	{
		super( oFile, oSet, s );
	}

	/**
	 * Refer to the definition of this method in base class.
	 */
	protected boolean isReadOnly()
	{
		// Read-only when the restore set covers this file's full path; false without a restore set
		// or job.
		RestoreFile oFile = getJob();
		if ( restoreSet == null || oFile == null )
			return false;

		return restoreSet.isPathCovered( oFile.getFullPath() );
	}

	/**
	 * Refer to the definition of this method in base class.
	 */
	protected boolean isSystemFile()
	{
		// A system file here means the restore set reports the path as restorable; false without a
		// set or job.
		RestoreFile oFile = getJob();
		if ( restoreSet == null || oFile == null )
			return false;

		return restoreSet.isPathRestorable( oFile.getFullPath() );
	}
}
