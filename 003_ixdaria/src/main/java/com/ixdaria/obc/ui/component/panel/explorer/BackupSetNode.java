/*
 * Backup set node that reads its read-only state from whether the restore set covers its file's
 * full path, and its system-file state from whether that path is restorable; with no restore set
 * or file both are false.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;

public class BackupSetNode extends MssvrNode
{
	public BackupSetNode( RestoreFile file, RestoreSet oSet, String s )
	{
		super( file, oSet, s );
	}

	protected boolean isReadOnly()
	{
		RestoreFile oFile = getJob();
		if ( restoreSet == null || oFile == null )
			return false;

		return restoreSet.isPathCovered( oFile.getFullPath() );
	}

	protected boolean isSystemFile()
	{
		RestoreFile oFile = getJob();
		if ( restoreSet == null || oFile == null )
			return false;

		return restoreSet.isPathRestorable( oFile.getFullPath() );
	}
}
