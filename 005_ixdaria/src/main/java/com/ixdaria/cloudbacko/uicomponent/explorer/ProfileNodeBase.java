package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

/**
 * A folder node of a restore tree whose state subclasses take from the restore profile.
 */
public abstract class ProfileNodeBase extends FileNode
{
	protected ProfileNodeBase(RestoreFile restoreFile, RestoreProfile profile, RestoreSet restoreSet, String virtualPath)
	{
		super(restoreFile, profile, virtualPath, restoreSet);
	}
}
